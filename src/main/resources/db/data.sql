-- Data a job needs to start. Runs at every start, so each row is merged.
merge into portal_role (role_id, role_name) key (role_id) values ('admin', 'admin');
merge into portal_user (user_id, user_name, user_organ, roles) key (user_id) values ('admin', 'admin', '000000', 'admin');
-- types of the data sources users register
merge into code_dictionary (dicname, dicvalue, dictype, status) key (dictype, dicvalue) values ('Oracle', '1', 'datasourcetype', '1');
merge into code_dictionary (dicname, dicvalue, dictype, status) key (dictype, dicvalue) values ('DB2', '2', 'datasourcetype', '1');
merge into code_dictionary (dicname, dicvalue, dictype, status) key (dictype, dicvalue) values ('Xcloud', '4', 'datasourcetype', '1');
merge into code_dictionary (dicname, dicvalue, dictype, status) key (dictype, dicvalue) values ('MySQL', '5', 'datasourcetype', '1');
-- kinds of mapped columns of a storage rule; 6 is the value, which needs its column number
merge into code_dictionary (dicname, dicvalue, dictype, status) key (dictype, dicvalue) values ('值', '6', 'dimension', '1');
-- types of a mapped column
merge into code_dictionary (dicname, dicvalue, dictype, status) key (dictype, dicvalue) values ('查询字段', '0', 'colType', '1');
merge into code_dictionary (dicname, dicvalue, dictype, status) key (dictype, dicvalue) values ('入表字段', '1', 'colType', '1');
-- report frequencies: 0 day, 1 ten days, 2 month, 3 quarter, 4 half year, 5 year
merge into code_dictionary (dicname, dicvalue, dictype, status) key (dictype, dicvalue) values ('日', '0', 'frequency', '1');
merge into code_dictionary (dicname, dicvalue, dictype, status) key (dictype, dicvalue) values ('旬', '1', 'frequency', '1');
merge into code_dictionary (dicname, dicvalue, dictype, status) key (dictype, dicvalue) values ('月', '2', 'frequency', '1');
merge into code_dictionary (dicname, dicvalue, dictype, status) key (dictype, dicvalue) values ('季', '3', 'frequency', '1');
merge into code_dictionary (dicname, dicvalue, dictype, status) key (dictype, dicvalue) values ('半年', '4', 'frequency', '1');
merge into code_dictionary (dicname, dicvalue, dictype, status) key (dictype, dicvalue) values ('年', '5', 'frequency', '1');
-- BI theme pages (report/bi/theme/<dicvalue>); the first is the theme of users who picked none
merge into code_dictionary (dicname, dicvalue, dictype, status) key (dictype, dicvalue) values ('默认主题', 'default', 'theme', '1');
