-- Data a job needs to start. Runs at every start, so each row is merged.
merge into portal_role (role_id, role_name) key (role_id) values ('admin', 'admin');
merge into portal_user_role (user_id, user_name, role_id) key (user_id, role_id) values ('admin', 'admin', 'admin');
