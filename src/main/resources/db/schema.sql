-- Schema of the program's own database (H2). Runs at every start.

-- system parameters (SystemParamsUtils)
create table if not exists sys_param (
  param_group varchar(50) not null,
  param_key varchar(100) not null,
  param_value varchar(4000),
  primary key (param_group, param_key)
);

-- dictionaries: indicator classes (class), report types (reportType), ...
create table if not exists code_dictionary (
  dicid int auto_increment primary key,
  dicname varchar(200),
  dicvalue varchar(500),
  dictype varchar(50),
  parent_id int,
  description varchar(500),
  status varchar(2)
);

-- roles and users of the portal stand-in (stubs/)
create table if not exists portal_role (
  role_id varchar(50) primary key,
  role_name varchar(100)
);
create table if not exists portal_user_role (
  user_id varchar(50) not null,
  user_name varchar(100),
  role_id varchar(50) not null,
  primary key (user_id, role_id)
);
