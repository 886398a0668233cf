/*
 * Mutable holder for three strings: an application component, a resource type and a resource name,
 * each with its own getter and setter.
 */
package com.cisco.security.ims.resource;

public class IMSresource
{
    private String appComp_;
    private String resType_;
    private String resource_;
        
    /**
     * Both constructors are package-private, so only code in this package can create instances;
     * the no-argument form leaves all three fields null.
     */
    IMSresource(String appComp, String resType, String resource)
    {
        appComp_ = appComp;
        resType_ = resType;
        resource_ = resource;
    }
    
    IMSresource()
    {
        appComp_ = null;
        resType_ = null;
        resource_ = null;
    }
    
    public void setAppComp(String appComp)
    {
        appComp_ = appComp;
    }
    
    
    public String getAppComp()
    {
        return appComp_;
    }
    
    
    public void setResourceType(String resType)
    {
        resType_ = resType;
    }
    
    
    public String getResourceType()
    {    
        return resType_;
    }
    
    
    public void setResource(String resource)
    {
        resource_ = resource;
    }
    
    
    public String getResource()
    {
        return resource_;
    }
}
