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

-- data sources users register (DataSourceEntity)
create table if not exists rep_data_source (
  dscode varchar(50) primary key,
  show_order int,
  dsname varchar(200),
  dstype int,
  dsdriver varchar(200),
  dsurl varchar(500),
  username varchar(100),
  userpwd varchar(100),
  defaultschema varchar(100),
  create_organ varchar(50),
  create_user varchar(100),
  initial_size int,
  min_idle int,
  max_active int,
  max_wait int,
  time_between_eviction_runs_millis int,
  remove_abandoned int,
  remove_abandoned_timeout int,
  pool_prepared_statements int
);

-- shares of reports, data sets, graphs and data sources (Share)
create table if not exists code_rep_share (
  pkid varchar(50) primary key,
  report_name varchar(200),
  sharer_name varchar(100),
  share_date varchar(30),
  report_id varchar(100),
  target_user varchar(100),
  target_organ varchar(50),
  target_role varchar(50),
  report_start varchar(20),
  report_end varchar(20),
  report_organ varchar(50),
  share_type varchar(20)
);

-- tree and dropdown definitions (RepDict): a query on a registered data source
create table if not exists rep_dict (
  dict_key int primary key,
  name varchar(200),
  type varchar(10),
  dict_sql varchar(4000),
  ds_code varchar(50)
);

-- function settings (SysFuncConfig)
create table if not exists sys_func_config (
  func_id varchar(50) primary key,
  func_val varchar(500),
  func_desc varchar(500)
);
