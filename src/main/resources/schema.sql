-- 本地数据库表结构(wpcaht)，由DBHelper在建库与升级时执行；时间列为"yyyy-MM-dd HH:mm:ss"文本
CREATE TABLE IF NOT EXISTS account_user (account_id TEXT, username TEXT, real_name TEXT, phone TEXT, email TEXT, user_type INTEGER, ext_info TEXT, is_friend INTEGER, update_time TEXT, photo_url TEXT, balance INTEGER, star_level INTEGER, remark TEXT, draw_password TEXT, credit INTEGER, code TEXT);
CREATE TABLE IF NOT EXISTS friend (account_id TEXT, friend_account_id TEXT, friend_hash TEXT);
CREATE TABLE IF NOT EXISTS friend_request (id TEXT, account_id TEXT, from_account_id TEXT, state INTEGER, verify_message TEXT, creation_time TEXT, is_read INTEGER);
CREATE TABLE IF NOT EXISTS login_user (region_id TEXT, username TEXT, password TEXT, auto_login INTEGER, creation_time TEXT, modify_time TEXT, account_code TEXT);
CREATE TABLE IF NOT EXISTS msg_detail (id TEXT, account_id TEXT, from_account_id TEXT, to_type INTEGER, to_id TEXT, is_out INTEGER, msg_type INTEGER, content TEXT, receive_time TEXT, is_readed INTEGER, is_sent INTEGER, voice_length INTEGER);
CREATE TABLE IF NOT EXISTS msg_group (id TEXT, name TEXT, member_hash TEXT);
CREATE TABLE IF NOT EXISTS msg_group_member (group_id TEXT, account_id TEXT);
CREATE TABLE IF NOT EXISTS msg_list (account_id TEXT, to_type INTEGER, to_id TEXT, modify_time TEXT, contact_modify_time TEXT);
CREATE TABLE IF NOT EXISTS website_config (region_id TEXT, region_name TEXT, web_server_url TEXT, weixin_server_url TEXT, credit_server_url TEXT);
CREATE TABLE IF NOT EXISTS sys_option (id INTEGER, name TEXT, value TEXT, description TEXT);
CREATE TABLE IF NOT EXISTS info_news (account_id TEXT, id TEXT, title TEXT, modify_time TEXT, is_read INTEGER, picture_url TEXT);
CREATE TABLE IF NOT EXISTS new_friend (account_id TEXT, newfri_account_id TEXT, newfri_phone TEXT, state INTEGER, is_read INTEGER);
CREATE TABLE IF NOT EXISTS agency (id TEXT, name TEXT, public_code TEXT, open_time TEXT, picture_url TEXT, phone TEXT, description TEXT, state INTEGER, level_star INTEGER, level_code TEXT, scale TEXT, creation_time TEXT, modify_time TEXT, remark TEXT, teacher_num INTEGER, answer_num INTEGER);
CREATE TABLE IF NOT EXISTS msg_detail_dy (id TEXT, session_id TEXT, account_id TEXT, from_account_id TEXT, to_type INTEGER, to_id TEXT, is_out INTEGER, msg_type INTEGER, content TEXT, receive_time TEXT, is_readed INTEGER, is_sent INTEGER, voice_length INTEGER);
CREATE TABLE IF NOT EXISTS msg_list_dy (session_id TEXT, from_account_id TEXT, to_id TEXT, to_type INTEGER, account_id TEXT, title TEXT, state INTEGER, modify_time TEXT, contact_modify_time TEXT, question_id TEXT);
CREATE TABLE IF NOT EXISTS question (id TEXT, account_id TEXT, from_account_id TEXT, text TEXT, pic_url TEXT, type_id TEXT, state INTEGER, pic_count INTEGER, creation_time TEXT, expired_time TEXT, to_account_id TEXT, from_account_name TEXT, amount INTEGER, account_code TEXT, type INTEGER, to_agency_id TEXT);
CREATE TABLE IF NOT EXISTS question_temp (id TEXT, account_id TEXT, from_account_id TEXT, text TEXT, pic_url TEXT, type_id TEXT, state INTEGER, pic_count INTEGER, creation_time TEXT, expired_time TEXT, from_account_name TEXT, amount INTEGER, account_code TEXT, type INTEGER);
CREATE TABLE IF NOT EXISTS question_type (id TEXT PRIMARY KEY, name TEXT, level_code TEXT);
