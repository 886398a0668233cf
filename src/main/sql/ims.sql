-- The IMS database on PostgreSQL: tables, seed rows, the effective credential state, and one
-- PL/pgSQL function for each stored procedure that DatabaseAccessor calls as
-- "execute procedure Name(args)" (the Connector sends it as "select * from Name(args)").
-- Times are whole seconds since 1970 (0 = never); keys are text.
-- Load it into a new database: psql -U postgres -d ims -v ON_ERROR_STOP=1 -f src/main/sql/ims.sql

create table enduser (
    pkid text primary key default gen_random_uuid()::text,
    userid text not null unique,
    status integer not null default 1              -- 1 active, 2 inactive
);

create table applicationuser (
    pkid text primary key default gen_random_uuid()::text,
    name text not null unique
);

-- Durations: lockoutduration and hackresettime in minutes (lockoutduration 0 = permanent),
-- minduration in hours, maxdays, expirywarningdays and maxinactivedays in days.
create table credentialpolicy (
    pkid text primary key default gen_random_uuid()::text,
    displayname text not null unique,
    hackresettime integer not null default 0,
    lockoutduration integer not null default 0,
    maxdays integer not null default 0,
    maxhacks integer not null default 0,
    minduration integer not null default 0,
    minlength integer not null default 0,
    prevcredcount integer not null default 0,
    trivialcredchecking boolean not null default false,
    expirywarningdays integer not null default 0,
    isstandard boolean not null default false,
    maxinactivedays integer not null default 0
);

-- credentials: the cipher (hex) for an application user, the hash for an end user; NULL = not set.
create table credential (
    pkid text primary key default gen_random_uuid()::text,
    fkenduser text references enduser on delete cascade,
    fkapplicationuser text references applicationuser on delete cascade,
    tkcredential integer not null,                  -- 3 password, 4 PIN
    credentials text,
    imsinfo integer not null default 0,
    fkcredentialpolicy text not null references credentialpolicy,
    usercantchange boolean not null default false,
    usermustchange boolean not null default false,
    doesnotexpire boolean not null default false,
    hackcount integer not null default 0,
    timeoflockout integer not null default 0,
    timelastchanged integer not null default 0,
    timehackedlockout integer not null default 0,
    timelasthacked integer not null default 0,
    timelastaccessed integer not null default 0,
    check ((fkenduser is null) <> (fkapplicationuser is null)),
    unique (fkenduser, tkcredential),
    unique (fkapplicationuser, tkcredential)
);

-- The hashed credentials that each credential has had, for the trivial and duplicate checks.
create table credentialhistory (
    pkid serial primary key,
    fkcredential text not null references credential on delete cascade,
    hashedcredential text not null
);

create table credentialpolicydefault (
    usertype integer not null,                      -- 1 end user, 2 application user
    credentialtype integer not null,
    fkcredentialpolicy text not null references credentialpolicy,
    credentials text,
    imsinfo integer not null default 0,
    usercantchange boolean not null default false,
    usermustchange boolean not null default false,
    doesnotexpire boolean not null default false,
    primary key (usertype, credentialtype)
);

create table ldapauthentication (
    authenticatewithcorpdir boolean not null default false,
    ldapdn text,
    ldappassword text,                              -- as CCMEncryption.encryptPasswordHex gives it
    userbase text
);

create table ldapsystemconfig (
    useridattributename text not null,
    tkldapserver integer not null
);

create table ldapfilter (
    tkldapserver integer primary key,
    filter text not null
);

create table ldapauthenticationhost (
    hostname text not null,
    portnumber integer not null,
    sslenabled boolean not null default false,
    priority integer not null default 0
);

create table TypeService (
    Enum integer primary key,
    Name text not null unique
);

create table ProcessConfig (
    tkService integer not null references TypeService,
    ParamName text not null,
    ParamValue text,
    primary key (tkService, ParamName)
);

insert into credentialpolicy (displayname, hackresettime, lockoutduration, maxdays, maxhacks, minduration,
        minlength, prevcredcount, trivialcredchecking, expirywarningdays, isstandard, maxinactivedays)
    values ('Default Credential Policy', 30, 30, 180, 3, 0, 4, 3, true, 7, true, 0);
insert into credentialpolicydefault (usertype, credentialtype, fkcredentialpolicy)
    select t.usertype, t.credentialtype, p.pkid
    from (values (1, 3), (1, 4), (2, 3)) as t(usertype, credentialtype), credentialpolicy p;
insert into ldapauthentication (authenticatewithcorpdir) values (false);
insert into ldapsystemconfig (useridattributename, tkldapserver) values ('uid', 1);
insert into ldapfilter (tkldapserver, filter) values (1, '(objectclass=person)');
insert into TypeService (Enum, Name) values (1, 'Cisco CallManager'), (27, 'Cisco DirSync');
insert into ProcessConfig (tkService, ParamName, ParamValue)
    values (1, 'CacheControl', 'F'), (27, 'LDAPConnectionTimeout', '5');

-- Now, in seconds since 1970.
create function ImsNow() returns integer language plpgsql stable as $$
begin
    return extract(epoch from now())::integer;
end $$;

-- Lower-case hex SHA-256 of the UTF-8 text, as CCMEncryption.HashTextSHAString.
create function ImsHash(text) returns text language plpgsql immutable as $$
begin
    return encode(sha256(convert_to($1, 'UTF8')), 'hex');
end $$;

-- The effective state of each credential, shared by every procedure that reads one: an expired
-- hack lockout and a hack count past its reset time read as 0.
create view imscredentialstate as
select c.pkid as credentialoid,
       coalesce(c.fkenduser, c.fkapplicationuser) as useroid,
       case when c.fkenduser is not null then 1 else 2 end as usertype,
       coalesce(e.userid, a.name) as userid,
       c.tkcredential as credentialtype,
       c.credentials as encryptedcredential,
       c.usercantchange, c.usermustchange, c.doesnotexpire,
       c.fkcredentialpolicy as credentialpolicyoid,
       case when s.lockoutexpired or s.hacksreset then 0 else c.hackcount end as hackcount,
       c.timeoflockout, c.timelastchanged,
       case when s.lockoutexpired then 0 else c.timehackedlockout end as timehackedlockout,
       c.timelasthacked,
       coalesce(e.status, 0) as enduserstatus,
       (p.maxinactivedays > 0
        and greatest(c.timelastaccessed, c.timelastchanged) < s.now - p.maxinactivedays * 86400) as isinactive,
       c.timelastaccessed,
       s.daystoexpiry,
       case when p.maxdays > 0 and not c.doesnotexpire and p.expirywarningdays > 0
                 and s.daystoexpiry <= p.expirywarningdays then 1 else 0 end as useexpirywarning,
       c.imsinfo,
       p.maxhacks, p.maxdays
from credential c
join credentialpolicy p on p.pkid = c.fkcredentialpolicy
left join enduser e on e.pkid = c.fkenduser
left join applicationuser a on a.pkid = c.fkapplicationuser
cross join lateral (select ImsNow() as now,
        (c.timehackedlockout <> 0 and p.lockoutduration > 0
         and c.timehackedlockout + p.lockoutduration * 60 <= ImsNow()) as lockoutexpired,
        (p.hackresettime > 0 and c.timelasthacked + p.hackresettime * 60 <= ImsNow()) as hacksreset,
        case when p.maxdays > 0 then p.maxdays - (ImsNow() - c.timelastchanged) / 86400 else 0 end
            as daystoexpiry) s;

-- The user's credential of that type; the user id matches an end user's, else an
-- application user's, ignoring case.
create function ImsReadCredential(p_userid text, p_credentialtype integer, p_forauthentication boolean)
returns setof imscredentialstate language plpgsql as $$
begin
    return query select * from imscredentialstate s
        where lower(s.userid) = lower(p_userid) and s.credentialtype = p_credentialtype
        order by s.usertype limit 1;
end $$;

-- One more failed attempt; the credential is locked when the count reaches maxHacks.
create function ImsIncrementHackCount(p_credentialoid text) returns void language plpgsql as $$
begin
    update credential c set hackcount = s.hackcount + 1, timelasthacked = ImsNow(),
        timehackedlockout = case when s.maxhacks > 0 and s.hackcount + 1 >= s.maxhacks
                                      and s.timehackedlockout = 0
                                 then ImsNow() else s.timehackedlockout end
    from imscredentialstate s where s.credentialoid = c.pkid and c.pkid = p_credentialoid;
end $$;

create function ImsResetHackCount(p_credentialoid text) returns void language plpgsql as $$
begin
    update credential set hackcount = 0, timehackedlockout = 0 where pkid = p_credentialoid;
end $$;

-- Sets a credential after the policy's checks; errorCode is an IMSresultCodes value.
create function ImsUpdateCredential(p_credentialoid text, p_encryptedcredential text, p_credential text,
        p_hashedcredential text, p_imsinfo integer, p_calleruserid text)
returns table (errorcode integer) language plpgsql as $$
declare
    cred record;
    pol credentialpolicy%rowtype;
begin
    select * into cred from imscredentialstate where credentialoid = p_credentialoid;
    select * into pol from credentialpolicy where pkid = cred.credentialpolicyoid;
    if coalesce(length(p_credential), 0) < pol.minlength then
        return query select 19;                     -- INVALID_CRED_LEN
    elsif (p_calleruserid is null or lower(p_calleruserid) = lower(cred.userid))
          and pol.minduration > 0 and cred.timelastchanged > ImsNow() - pol.minduration * 3600 then
        return query select 22;                     -- TOO_RECENTLY_CHANGED
    elsif pol.trivialcredchecking and p_hashedcredential = (select h.hashedcredential
            from credentialhistory h where h.fkcredential = p_credentialoid order by h.pkid desc limit 1) then
        return query select 20;                     -- TRIVIAL_CRED
    elsif pol.prevcredcount > 0 and p_hashedcredential in (select h.hashedcredential
            from credentialhistory h where h.fkcredential = p_credentialoid
            order by h.pkid desc limit pol.prevcredcount) then
        return query select 21;                     -- DUPLICATE_CRED
    else
        update credential set credentials = p_encryptedcredential, imsinfo = p_imsinfo,
            timelastchanged = ImsNow() where pkid = p_credentialoid;
        insert into credentialhistory (fkcredential, hashedcredential) values (p_credentialoid, p_hashedcredential);
        return query select 0;                      -- SUCCESSFUL
    end if;
end $$;

-- A NULL argument leaves its field as it is.
create function ImsUpdateFullCredential(p_credentialoid text, p_usercantchange boolean,
        p_usermustchange boolean, p_doesnotexpire boolean, p_credentialpolicyoid text,
        p_resethackcount boolean, p_setlockout boolean, p_touchtimelastaccessed boolean)
returns void language plpgsql as $$
begin
    update credential set
        usercantchange = coalesce(p_usercantchange, usercantchange),
        usermustchange = coalesce(p_usermustchange, usermustchange),
        doesnotexpire = coalesce(p_doesnotexpire, doesnotexpire),
        fkcredentialpolicy = coalesce(p_credentialpolicyoid, fkcredentialpolicy),
        hackcount = case when p_resethackcount then 0 else hackcount end,
        timehackedlockout = case when p_resethackcount or p_setlockout is false then 0 else timehackedlockout end,
        timeoflockout = case when p_setlockout then ImsNow() when p_setlockout is false then 0 else timeoflockout end,
        timelastaccessed = case when p_touchtimelastaccessed then ImsNow() else timelastaccessed end
    where pkid = p_credentialoid;
end $$;

create function ImsCreateCredentialPolicy(p_displayname text, p_hackresettime integer,
        p_lockoutduration integer, p_maxdays integer, p_maxhacks integer, p_minduration integer,
        p_minlength integer, p_prevcredcount integer, p_trivialcredchecking boolean,
        p_expirywarningdays integer, p_isstandard boolean, p_maxinactivedays integer)
returns table (credentialpolicyoid text) language plpgsql as $$
begin
    return query insert into credentialpolicy (displayname, hackresettime, lockoutduration, maxdays,
            maxhacks, minduration, minlength, prevcredcount, trivialcredchecking, expirywarningdays,
            isstandard, maxinactivedays)
        values (p_displayname, p_hackresettime, p_lockoutduration, p_maxdays, p_maxhacks, p_minduration,
            p_minlength, p_prevcredcount, p_trivialcredchecking, p_expirywarningdays, p_isstandard,
            p_maxinactivedays)
        returning pkid;
end $$;

-- A policy that update and delete may change: it exists and is not a standard one.
create function ImsCheckPolicyChangeable(p_credentialpolicyoid text) returns void language plpgsql as $$
declare
    standard boolean;
begin
    select isstandard into standard from credentialpolicy where pkid = p_credentialpolicyoid;
    if not found then
        raise exception 'credential policy % not found', p_credentialpolicyoid;
    elsif standard then
        raise exception 'credential policy % is a standard policy and may not be changed', p_credentialpolicyoid;
    end if;
end $$;

create function ImsUpdateCredentialPolicy(p_credentialpolicyoid text, p_displayname text,
        p_hackresettime integer, p_lockoutduration integer, p_maxdays integer, p_maxhacks integer,
        p_minduration integer, p_minlength integer, p_prevcredcount integer,
        p_trivialcredchecking boolean, p_expirywarningdays integer, p_isstandard boolean,
        p_maxinactivedays integer)
returns void language plpgsql as $$
begin
    perform ImsCheckPolicyChangeable(p_credentialpolicyoid);
    update credentialpolicy set displayname = p_displayname, hackresettime = p_hackresettime,
        lockoutduration = p_lockoutduration, maxdays = p_maxdays, maxhacks = p_maxhacks,
        minduration = p_minduration, minlength = p_minlength, prevcredcount = p_prevcredcount,
        trivialcredchecking = p_trivialcredchecking, expirywarningdays = p_expirywarningdays,
        isstandard = p_isstandard, maxinactivedays = p_maxinactivedays
    where pkid = p_credentialpolicyoid;
end $$;

create function ImsDeleteCredentialPolicy(p_credentialpolicyoid text) returns void language plpgsql as $$
begin
    perform ImsCheckPolicyChangeable(p_credentialpolicyoid);
    if exists (select 1 from credential where fkcredentialpolicy = p_credentialpolicyoid)
       or exists (select 1 from credentialpolicydefault where fkcredentialpolicy = p_credentialpolicyoid) then
        raise exception 'credential policy % is in use', p_credentialpolicyoid;
    end if;
    delete from credentialpolicy where pkid = p_credentialpolicyoid;
end $$;

create function ImsReadCredentialPolicies()
returns table (credentialpolicyoid text, displayname text, hackresettime integer, lockoutduration integer,
        maxdays integer, maxhacks integer, minduration integer, minlength integer, prevcredcount integer,
        trivialcredchecking boolean, expirywarningdays integer, isstandard boolean, maxinactivedays integer)
language plpgsql as $$
begin
    return query select p.pkid, p.displayname, p.hackresettime, p.lockoutduration, p.maxdays, p.maxhacks,
            p.minduration, p.minlength, p.prevcredcount, p.trivialcredchecking, p.expirywarningdays,
            p.isstandard, p.maxinactivedays
        from credentialpolicy p order by p.displayname;
end $$;

create function ImsUpdateCredentialPolicyDefault(p_usertype integer, p_credentialtype integer,
        p_credentialpolicyoid text, p_encryptedcredential text, p_imsinfo integer,
        p_usercantchange boolean, p_usermustchange boolean, p_doesnotexpire boolean)
returns void language plpgsql as $$
begin
    insert into credentialpolicydefault as d (usertype, credentialtype, fkcredentialpolicy, credentials,
            imsinfo, usercantchange, usermustchange, doesnotexpire)
        values (p_usertype, p_credentialtype, p_credentialpolicyoid, p_encryptedcredential, p_imsinfo,
            p_usercantchange, p_usermustchange, p_doesnotexpire)
    on conflict (usertype, credentialtype) do update set fkcredentialpolicy = excluded.fkcredentialpolicy,
        credentials = excluded.credentials, imsinfo = excluded.imsinfo,
        usercantchange = excluded.usercantchange, usermustchange = excluded.usermustchange,
        doesnotexpire = excluded.doesnotexpire;
end $$;

create function ImsReadCredentialPolicyDefaults()
returns table (usertype integer, credentialtype integer, credentialpolicyoid text, displayname text,
        doesnotexpire boolean, usercantchange boolean, usermustchange boolean)
language plpgsql as $$
begin
    return query select d.usertype, d.credentialtype, d.fkcredentialpolicy, p.displayname,
            d.doesnotexpire, d.usercantchange, d.usermustchange
        from credentialpolicydefault d join credentialpolicy p on p.pkid = d.fkcredentialpolicy
        order by d.usertype, d.credentialtype;
end $$;

-- The credential hashed as imsInfo 1 stores it (followed by the user's OID), and alone.
create function ImsGetAlternateHash(p_credentialoid text, p_credential text)
returns table (althash1 text, althash2 text) language plpgsql as $$
begin
    return query select ImsHash(p_credential || coalesce(c.fkenduser, c.fkapplicationuser)), ImsHash(p_credential)
        from credential c where c.pkid = p_credentialoid;
end $$;

-- Credential lists.
create function ImsReadHackedCredentials(p_hackcount integer)
returns setof imscredentialstate language plpgsql as $$
begin
    return query select * from imscredentialstate s where s.hackcount > p_hackcount;
end $$;

create function ImsReadLockedCredentials()
returns setof imscredentialstate language plpgsql as $$
begin
    return query select * from imscredentialstate s where s.timeoflockout <> 0 or s.timehackedlockout <> 0;
end $$;

create function ImsReadInactiveCredentials()
returns setof imscredentialstate language plpgsql as $$
begin
    return query select * from imscredentialstate s where s.isinactive;
end $$;

-- Expired at p_expirytime (seconds since 1970).
create function ImsReadExpiredCredentials(p_expirytime integer)
returns setof imscredentialstate language plpgsql as $$
begin
    return query select * from imscredentialstate s
        where s.maxdays > 0 and not s.doesnotexpire and s.timelastchanged + s.maxdays * 86400 < p_expirytime;
end $$;

create function ImsReadUsersOfCredentialPolicy(p_credentialpolicyoid text)
returns setof imscredentialstate language plpgsql as $$
begin
    return query select * from imscredentialstate s where s.credentialpolicyoid = p_credentialpolicyoid;
end $$;
