-- hremote.db: locations, operators and the remote library. The build turns this into the asset.
CREATE TABLE tb_operator (_id INTEGER PRIMARY KEY AUTOINCREMENT, province TEXT, city TEXT, operators TEXT, bid INTEGER, pro_order INTEGER, city_order INTEGER);
INSERT INTO tb_operator (province, city, operators, bid, pro_order, city_order) VALUES
  ('北京', '北京', '歌华有线 高清机顶盒', 8000478, 1, 1),
  ('北京', '北京', '歌华有线 标清机顶盒', 8000479, 1, 1),
  ('上海', '上海', '东方有线 高清机顶盒', 8000480, 2, 1),
  ('广东', '广州', '广东有线 高清机顶盒', 8000481, 3, 1),
  ('广东', '深圳', '天威视讯 高清机顶盒', 8000482, 3, 2);
CREATE TABLE tb_provider_operator (_id INTEGER PRIMARY KEY AUTOINCREMENT, provider_id INTEGER, provider_name TEXT);
INSERT INTO tb_provider_operator (provider_id, provider_name) VALUES (5, '歌华有线'), (6, '东方有线'), (7, '广东有线'), (8, '天威视讯');
CREATE TABLE tb_idconvert (_id INTEGER PRIMARY KEY AUTOINCREMENT, custom_id INTEGER, provider_id INTEGER);
INSERT INTO tb_idconvert (custom_id, provider_id) VALUES (8000478, 5), (8000479, 5), (8000480, 6), (8000481, 7), (8000482, 8);
CREATE TABLE tb_code (_id INTEGER PRIMARY KEY AUTOINCREMENT, cid INTEGER, alias TEXT, version INTEGER, path TEXT, external INTEGER, code1 TEXT, code2 TEXT);
INSERT INTO tb_code (cid, alias, version, path, external, code1, code2) VALUES
  (1006, 'remote_box_1006', 1, 'remote/remote_box_1006.xml', 0, '', ''),
  (1007, 'remote_box_1007', 1, 'remote/remote_box_1007.xml', 0, '', '');
CREATE TABLE tb_protocol (_id INTEGER PRIMARY KEY AUTOINCREMENT, pid INTEGER, name TEXT, path TEXT);
INSERT INTO tb_protocol (pid, name, path) VALUES (7051, 'dvb_pan_7051', 'protocol/dvb_pan_7051.xml');
CREATE TABLE tb_remoteinfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, rid INTEGER, did INTEGER, bid INTEGER, cid INTEGER, pid INTEGER, icon TEXT, type TEXT, description TEXT, cgid INTEGER, protocol_id INTEGER, cposition INTEGER, cinterval INTEGER, tv_order INTEGER, ac_order INTEGER);
INSERT INTO tb_remoteinfo (rid, did, bid, cid, pid, icon, type, description, cgid, protocol_id, cposition, cinterval, tv_order, ac_order) VALUES
  (1, 3, 8000478, 1006, 1, '', 'HD-1006', '歌华有线 高清', 0, 7051, 0, 0, 0, 0),
  (2, 3, 8000479, 1007, 1, '', 'SD-1007', '歌华有线 标清', 0, 7051, 0, 0, 0, 0),
  (3, 3, 8000480, 1006, 1, '', 'HD-1006', '东方有线 高清', 0, 7051, 0, 0, 0, 0),
  (4, 3, 8000481, 1006, 1, '', 'HD-1006', '广东有线 高清', 0, 7051, 0, 0, 0, 0),
  (5, 3, 8000482, 1006, 1, '', 'HD-1006', '天威视讯 高清', 0, 7051, 0, 0, 0, 0);
CREATE TABLE tb_userremote (_id INTEGER PRIMARY KEY AUTOINCREMENT, icon TEXT, name TEXT, rid INTEGER, status INTEGER, sort INTEGER, gid INTEGER, rtype INTEGER, tvid INTEGER, did INTEGER);
CREATE TABLE tb_systemMessage (_id INTEGER PRIMARY KEY AUTOINCREMENT, smid INTEGER, title TEXT, message TEXT, date TEXT, status TEXT);
