-- user.db: the user's orders, collections, history and searches. The build turns this into the asset.
CREATE TABLE tb_user_order (_id INTEGER PRIMARY KEY AUTOINCREMENT, program_sche_id INTEGER);
CREATE TABLE tb_user_channel (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER);
CREATE TABLE tb_user_program (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER, program_id INTEGER, date TEXT, program_name TEXT, start_time TEXT, end_time TEXT, per_des TEXT);
CREATE TABLE tb_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER, program_id INTEGER, date TEXT, program_name TEXT, start_time TEXT, end_time TEXT, per_des TEXT);
CREATE TABLE tb_search_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, item TEXT);
