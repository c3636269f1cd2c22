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

-- users and roles of the portal stand-in (stubs/); roles is a comma list of role ids
create table if not exists portal_user (
  user_id varchar(50) primary key,
  user_name varchar(100),
  user_organ varchar(50),
  roles varchar(500)
);
create table if not exists portal_role (
  role_id varchar(50) primary key,
  role_name varchar(100)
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

-- data models (DataModelEntity) and their storage rules (StorageEntity)
create table if not exists rep_data_model (
  model_code varchar(50) primary key,
  model_name varchar(200),
  description varchar(500),
  organ_code varchar(50),
  create_user varchar(100)
);
create table if not exists rep_store (
  rule_id int auto_increment primary key,
  model_code varchar(50),
  begin_date varchar(8),
  end_date varchar(8),
  dscode varchar(50),
  store_type varchar(2),
  store_content varchar(4000),
  store_operate_type varchar(2),
  schema varchar(100),
  table_name varchar(100),
  validate_result_table varchar(100),
  data_rule varchar(4000)
);

-- column mappings of a storage rule (StorageMappingEntity)
create table if not exists rep_store_mapping (
  rule_id int not null,
  model_code varchar(50) not null,
  src_col varchar(100) not null,
  src_col_type varchar(2),
  mapping_name varchar(50),
  mapping_col varchar(100),
  mapping_col_type varchar(2),
  mapping_col_num varchar(20),
  remarks varchar(200),
  primarykey varchar(1),
  primary_key_num int,
  primary key (rule_id, model_code, src_col)
);

-- parameters of a storage rule's query (StorageParameterEntity)
create table if not exists rep_store_parameter (
  rule_id int not null,
  model_code varchar(50) not null,
  field varchar(100) not null,
  name varchar(200),
  paramtype varchar(2),
  format varchar(100),
  parameters varchar(500),
  primary key (rule_id, model_code, field)
);

-- data rules on the tables of registered data sources (DataRuleEntity)
create table if not exists rep_data_rule (
  data_source varchar(50),
  table_name varchar(200),
  column_name varchar(100),
  rule_bean_name varchar(100)
);

-- pre-checks of rules against a data model (PreCheckModel)
create table if not exists pre_check_model (
  rule_id varchar(50) primary key,
  model_code varchar(50)
);

-- index sets (DataSetEntity); indexset_code is the key (checkIndexSetCode, selectByPrimaryKey)
create table if not exists code_rep_indexset (
  indexset_code varchar(50) primary key,
  indexset_name varchar(200),
  indexset_type varchar(50),
  model_code varchar(50),
  frequency varchar(10),
  description varchar(500),
  begin_date varchar(10),
  end_date varchar(10),
  create_organ varchar(50),
  create_user varchar(100)
);

-- dimensions (指标代码/科目) of an index set (DimensionEntity), one row per date version
create table if not exists code_rep_item (
  indexset_code varchar(50) not null,
  code varchar(100) not null,
  begin_date varchar(10) not null,
  end_date varchar(10) not null,
  item_name varchar(200),
  item_order int,
  frequency varchar(10),
  is_org_collect int,
  status int,
  con_code varchar(100),
  item_type1 varchar(100),
  item_type2 varchar(100),
  item_type3 varchar(100),
  item_type4 varchar(100),
  item_type5 varchar(100),
  primary key (indexset_code, code, begin_date, end_date)
);

-- metrics (度量/栏) of an index set (MetricEntity), one row per date version
create table if not exists code_rep_target (
  indexset_code varchar(50) not null,
  target_code varchar(100) not null,
  begin_date varchar(10) not null,
  end_date varchar(10) not null,
  target_name varchar(200),
  target_order int,
  status int,
  is_org_collect int,
  primary key (indexset_code, target_code, begin_date, end_date)
);

-- user functions of the report engine (FunctionEntity): whole JavaScript function texts
create table if not exists code_rep_function (
  pkid int auto_increment primary key,
  func_name varchar(100),
  func_body varchar(1000000),
  func_desc varchar(500)
);

-- Tables of the model classes written from their callers (H2 2.x; the program runs H2 with
-- MODE=MySQL;DATABASE_TO_LOWER=TRUE). Column names follow tk.mybatis camelhump -> under_score
-- unless a field carries @Column.

-- report display templates (design.model.ReportFormat): one template per report, organ and
-- validity period; report_format holds the template JSON
create table if not exists code_rep_format (
  report_code varchar(100) not null,
  organ_code varchar(50) not null,
  begin_date varchar(10) not null,
  end_date varchar(10) not null,
  create_id varchar(100),
  report_format varchar(1000000),
  primary key (report_code, organ_code, begin_date, end_date)
);

-- change log of report data (design.model.ReportDataLog): one row per changed formula value;
-- mode "1" import, "0" manual entry
create table if not exists code_rep_data_log (
  log_id bigint auto_increment primary key,
  user_name varchar(100),
  change_time varchar(30),
  rep_code varchar(100),
  formula varchar(500),
  old_value varchar(200),
  new_value varchar(200),
  organ_id varchar(50),
  report_date varchar(20),
  mode varchar(2)
);
create index if not exists idx_code_rep_data_log_rep on code_rep_data_log (rep_code, organ_id);

-- shares a user has rejected (design.model.Rejection); share_id is code_rep_share.pkid
create table if not exists code_rep_rejection (
  share_id varchar(50) not null,
  user_code varchar(100) not null,
  primary key (share_id, user_code)
);

-- query counts per organ and report/graph (design.model.QueryCountLog; field count is
-- @Column query_count); type is "report" or "graph"
create table if not exists code_rep_query_count (
  rep_code varchar(100) not null,
  organ_code varchar(50) not null,
  type varchar(10) not null,
  query_count int default 0,
  primary key (rep_code, organ_code, type)
);

-- BI graph formats (bi.model.BiFormat); data_format and layout_format are JSON
create table if not exists bi_format (
  graph_id varchar(100) primary key,
  graph_name varchar(200),
  graph_type varchar(50),
  data_format varchar(1000000),
  layout_format varchar(1000000),
  create_by varchar(100),
  create_time varchar(30)
);

-- users a graph is assigned to (BiFormat.userIds; BiFormatMapper find/insert/deleteUserByGraphId)
create table if not exists bi_format_user (
  graph_id varchar(100) not null,
  user_id varchar(50) not null,
  primary key (graph_id, user_id)
);

-- BI themes (bi.model.BiTheme); theme_json holds the settings, with logoPath;
-- created_by/modified_by hold the organ code
create table if not exists bi_theme (
  bt_id varchar(50) primary key,
  theme varchar(200),
  theme_url varchar(200),
  theme_json varchar(1000000),
  created_by varchar(100),
  modified_by varchar(100)
);

-- report demands (demand.model.Demand, mapped by mapper XML); versions share parent_id
-- (the first version's d_id; null on the first version); status 1 current, 0 earlier version, else deleted
create table if not exists rep_demand (
  d_id int auto_increment primary key,
  created_by varchar(100),
  create_date varchar(30),
  modified_by varchar(100),
  modify_date varchar(30),
  demand_title varchar(200),
  demand_desc varchar(4000),
  file_path varchar(500),
  proposer varchar(100),
  propose_date varchar(30),
  status varchar(10),
  demand_type varchar(50),
  parent_id int,
  demand_name varchar(200),
  file_name varchar(200)
);

-- workflow instances of report approval (common.model.WorkFlowInstance)
create table if not exists act_pro_instance (
  instance_id varchar(64) primary key,
  report_name varchar(200),
  organ_name varchar(200),
  report_code varchar(100),
  organ_code varchar(50),
  start_date varchar(10),
  end_date varchar(10),
  business_date varchar(20),
  instance_time varchar(30)
);

-- indicators produced by a processing rule (dsmanager.model.RuleProcessingDetailEntity);
-- rows are replaced per rule_code
create table if not exists rep_rule_processing_detail (
  rule_code varchar(50) not null,
  storage_rule_id int,
  index_code varchar(50),
  item_code varchar(100),
  target_code varchar(100)
);
create index if not exists idx_rep_rule_processing_detail on rep_rule_processing_detail (rule_code);

-- scheduled jobs (schedule.model.KrmJobInfo); job_group is the task name, job_dependence the
-- comma-separated ids of child jobs
create table if not exists qrtz_trigger_info (
  id int auto_increment primary key,
  job_group varchar(100),
  job_name varchar(100),
  job_desc varchar(500),
  job_cron varchar(100),
  job_type varchar(10),
  executor varchar(200),
  executor_param varchar(500),
  start_date timestamp,
  end_date timestamp,
  task_id int,
  job_dependence varchar(500)
);

-- tasks run by qrtztaskservice (status 0 waiting, 1 succeeded, 2 failed)
create table if not exists qrtz_task (
  pkid varchar(50) primary key,
  task_name varchar(200),
  group_id varchar(50),
  flow_id varchar(50),
  task_param varchar(1000000),
  task_type int,
  task_processor varchar(200),
  task_desc varchar(500),
  task_status varchar(2),
  task_result varchar(2000),
  create_time varchar(20),
  finish_time varchar(20)
);

-- calculation (makeformula), pool (poolformula) and check (checkformula) formulas (FormulaEntity)
create table if not exists code_formula (
  pkid int auto_increment primary key,
  item_id varchar(100),
  field_name varchar(100),
  name varchar(200),
  formula varchar(1000000),
  formula_type varchar(20),
  formula_num int,
  sect_id int,
  begin_date varchar(8),
  end_date varchar(8),
  create_date varchar(20),
  edit_date varchar(20),
  report_id varchar(50),
  frequency varchar(10),
  sign varchar(20),
  currency varchar(20),
  report_code varchar(50),
  formula_belong varchar(20),
  index_set_start varchar(8),
  index_set_end varchar(8),
  organ_code varchar(50),
  threshold_value varchar(100),
  use_type varchar(20),
  create_user varchar(100)
);

-- reports (Report): one row per report code (its key, as the entity has it), with its organ and validity period
create table if not exists code_rep_report (
  code varchar(50) primary key,
  begin_date varchar(8),
  end_date varchar(8),
  organ_code varchar(50),
  report_type varchar(50),
  name varchar(200),
  frequency int,
  status int default 0,
  description varchar(500),
  show_order int default 0,
  is_sum int default 0,
  createid varchar(100),
  editid varchar(100)
);

-- followed indicators (MyIndexEntity): one row per user and indicator (indexset.item.target);
-- the value columns mirror the entity, values are read from storage when listed
create table if not exists rep_my_index (
  user_name varchar(100) not null,
  index_set_code varchar(50) not null,
  index_item_code varchar(100) not null,
  index_target_code varchar(100) not null,
  index_name varchar(200),
  create_time varchar(20),
  index_order int,
  index_item_target varchar(300),
  index_value varchar(100),
  prev_period_value varchar(100),
  prev_year_value varchar(100),
  year_at_first_value varchar(100),
  organ_id varchar(50),
  organ_name varchar(200),
  param_date varchar(10),
  currency_unit varchar(20),
  currency_type varchar(20),
  primary key (user_name, index_set_code, index_item_code, index_target_code)
);

-- analyses of report demands (demand.model.DemandAnalysis); d_id is the demand version it was added to
-- (listed under every version of that demand); status as in rep_demand;
-- versions of an analysis share parent_id (the first version's da_id; null on the first version)
create table if not exists rep_demand_analysis (
  da_id int auto_increment primary key,
  d_id int,
  created_by varchar(100),
  create_date varchar(30),
  modified_by varchar(100),
  modify_date varchar(30),
  demand_analysis_title varchar(200),
  demand_analysis_desc varchar(4000),
  file_path varchar(500),
  proposer varchar(100),
  propose_date varchar(30),
  status varchar(10),
  demand_analysis_type varchar(50),
  parent_id int,
  demand_analysis_name varchar(200),
  file_name varchar(200)
);

-- indicator target rules (TargetRuleEntity): rule_json is the editor's rule, rule_sql the generated
-- MERGE / INSERT run by runRuleSql, mach_formulas the indicators (set.item.column) the rule fills
create table if not exists rep_set_rule (
  rule_code varchar(50) primary key,
  rule_name varchar(200),
  rule_class varchar(50),
  start_date varchar(10),
  fail_date varchar(10),
  rule_property varchar(50),
  rule_cycle varchar(50),
  rule_status varchar(50),
  description varchar(500),
  create_date varchar(10),
  create_account varchar(100),
  create_organ varchar(50),
  rule_json varchar(1000000),
  rule_sql varchar(1000000),
  organ_code varchar(50),
  index_code varchar(50),
  mach_formulas varchar(1000000)
);

-- schedulable tasks (schedule.model.KrmTaskInfo); the task name is the Quartz group of its jobs
create table if not exists qrtz_trigger_task (
  task_id int auto_increment primary key,
  task_name varchar(100) unique,
  task_desc varchar(500),
  task_creator varchar(100),
  task_type varchar(10),
  task_fre varchar(100),
  task_start_time timestamp,
  task_end_time timestamp,
  task_executor varchar(200),
  task_parent varchar(100),
  task_childs varchar(500),
  task_cron varchar(100),
  task_valid varchar(10),
  create_user varchar(100)
);

-- one row per run of a scheduled job (schedule.model.KrmJobLog); times as yyyy-MM-dd HH:mm:ss, run time in seconds
create table if not exists qrtz_trigger_log (
  id int auto_increment primary key,
  job_group varchar(100),
  job_id int,
  executor varchar(200),
  executor_param varchar(500),
  trigger_start_time varchar(20),
  trigger_end_time varchar(20),
  job_run_time bigint,
  job_name varchar(100),
  job_status varchar(20)
);
create index if not exists idx_qrtz_trigger_log_job on qrtz_trigger_log (job_id);

-- favourite folders (design.model.CollectType), per holder (user name) and catalog type
-- (report, graph, indexset); id holds a number (CollectTypeMapper.selectMaxId); top folders
-- have parent_id '0'
create table if not exists code_collect_types (
  id varchar(50) primary key,
  name varchar(200),
  parent_id varchar(50),
  holder varchar(100),
  icon_skin varchar(50),
  catalog_type varchar(20),
  order_num int default 0
);

-- favourites (design.model.ReportCollect); collect_id is the folder's id, report_id what is
-- kept (for a report "/organ/code/begin/end"), collector the user name
create table if not exists code_rep_collect (
  pkid varchar(50) primary key,
  collect_id varchar(50),
  collect_report_name varchar(200),
  collect_date varchar(8),
  report_id varchar(200),
  collector varchar(100),
  order_num int default 0
);

-- BI: the theme each user picked (bi.model.BiUserTheme; user_id is the user name)
create table if not exists bi_user_theme (
  user_id varchar(100) primary key,
  bt_id varchar(50)
);

-- reports configured for the approval workflow (blue.model.WorkFlowReportConfig); the workflow
-- itself keeps its state in Activiti's own tables (act_re_*, act_ru_*, act_hi_*), which the engine creates
create table if not exists work_flow_report_config (
  arc_id varchar(32) primary key,
  rep_code varchar(50),
  begin_date varchar(8),
  end_date varchar(8),
  organ_code varchar(50),
  roles varchar(500),
  rep_name varchar(200)
);

-- cell validation rules (report.model.ValidateFormula): a rule on the cell (row_num, col_num) of a report
-- and period; generate_formula is the cell's fetch formula, validate_format the rule JSON
-- (validate.model, e.g. {"operate":"ISNOTNULL","targetField":"A03.{1}"}); status '1' enabled, '0' disabled
create table if not exists rep_validate_formula (
  pkid varchar(50) primary key,
  rep_code varchar(100),
  begin_date varchar(10),
  end_date varchar(10),
  row_num int,
  col_num int,
  generate_formula varchar(500),
  validate_format varchar(4000),
  status varchar(2) default '1',
  validate_name varchar(200)
);
create index if not exists idx_rep_validate_formula_rep on rep_validate_formula (rep_code, begin_date, end_date);

-- fill plans (blue.model.PlanModel): per organ, report and date, how many entries are to be filled
-- (blue_total), still to fill (have_blue), filled (had_blue) and approved (had_approve); all text
create table if not exists BLUE_STATISTICS (
  id varchar(50) primary key,
  organ_code varchar(50),
  report_id varchar(100),
  blue_total varchar(20),
  have_blue varchar(20),
  had_blue varchar(20),
  had_approve varchar(20),
  blue_date varchar(10)
);
