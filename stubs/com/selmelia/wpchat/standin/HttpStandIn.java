// Stands in for the app's HTTP servers (web API, credit server, upgrade and server-list files, downloads), answering from Store.
package com.selmelia.wpchat.standin;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import com.selmelia.wpchat.nbrrt.android.util.SecurityUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * http服务器替身：表单POST(含multipart上传)按路径分派，答复由Store计算；带accountId的请求核对securyKey
 */
public class HttpStandIn {

    private interface Handler {
        Object handle(Map<String, String> p, Store.Account acc) throws Exception;
    }

    /** 客户端数据库配置里的地区：各版本都指向本替身 */
    private static final String[][] REGIONS = { { "999999", "本地" }, { "330200", "宁波" }, { "test1", "测试1" },
            { "test2", "测试2" }, { "test3", "测试3" }, { "test4", "测试4" }, { "test5", "测试5" } };

    private final Store store;
    private final ChatStandIn chat;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, Handler> handlers = new HashMap<String, Handler>();

    /** 绑定127.0.0.1:port(0为任一空闲端口)，并把Store的web地址设为实际地址；chat给出尚未送达的余额推送 */
    public HttpStandIn(Store store, ChatStandIn chat, int port) throws IOException {
        this.store = store;
        this.chat = chat;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(executor);
        store.setWebUrl("http://127.0.0.1:" + getPort());
        register();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<String, String>();
            Map<String, String> files = new HashMap<String, String>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), p, files);
            } else {
                parseForm(body, p);
            }
            String contentType = "application/json;charset=UTF-8";
            byte[] out;
            synchronized (store) {
                byte[] file = store.files.get(path);
                if (file != null) {
                    contentType = "image/jpeg";
                    out = file;
                } else if ("/upgrade.properties".equals(path)) {
                    contentType = "text/plain; charset=UTF-8";
                    out = ("versionCode=" + store.versionCode + "\nsecondaryVersionCode=" + store.secondaryVersionCode + "\ndataConfigUrl="
                            + store.webUrl + "/dataconfig.csv\ndownloadUrl=" + store.webUrl + "/apk/wpchat-android.apk\nupdateText="
                            + store.updateText + "\n").getBytes(StandardCharsets.UTF_8);
                } else if ("/dataconfig.csv".equals(path)) {
                    contentType = "text/plain; charset=UTF-8";
                    StringBuilder sb = new StringBuilder("# regionId,regionName,webServerUrl,weixinServerUrl(host:port),creditServerUrl\n");
                    for (String[] region : REGIONS) {
                        sb.append(region[0]).append(',').append(region[1]).append(',').append(store.webUrl).append(',')
                                .append(store.chatAddress).append(',').append(store.webUrl).append("/credit\n");
                    }
                    out = sb.toString().getBytes(StandardCharsets.UTF_8);
                } else if ("/apk/wpchat-android.apk".equals(path)) {
                    contentType = "application/vnd.android.package-archive";
                    out = store.apk;
                } else if (!handlers.containsKey(path)) {
                    out = null;
                } else {
                    Object answer = answer(path, p, files);
                    if (answer instanceof String) {
                        contentType = "text/html; charset=UTF-8";
                        out = ((String) answer).getBytes(StandardCharsets.UTF_8);
                    } else {
                        out = json(answer).getBytes(StandardCharsets.UTF_8);
                    }
                }
            }
            if (out == null) {
                ex.sendResponseHeaders(404, -1);
            } else {
                ex.getResponseHeaders().set("Content-Type", contentType);
                ex.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
                ex.getResponseBody().write(out);
            }
        } finally {
            ex.close();
        }
    }

    private Object answer(String path, Map<String, String> p, Map<String, String> files) {
        boolean credit = path.startsWith("/credit/");
        String accountId = p.get("accountId");
        Store.Account acc = store.account(accountId);
        String error = null;
        if (accountId != null && acc == null) {
            error = "用户不存在";
        } else if (accountId != null && !SecurityUtils.getHttpParamsSecuryKey(p, accountId).equals(p.get("securyKey"))) {
            error = "securyKey错误";
        } else {
            p.putAll(files);
            try {
                return handlers.get(path).handle(p, acc);
            } catch (Exception e) {
                e.printStackTrace();
                error = "请求出错：" + e;
            }
        }
        return credit ? obj("code", "0", "msg", error) : fail(error);
    }

    private void register() {
        // ---- 登录与日志 ----
        handlers.put("/api/login4Nbrt.htm", (p, acc) -> login(p, a -> a.password.equals(p.get("auth"))
                || SecurityUtils.encodeBySelf(a.password).equals(p.get("auth"))));
        handlers.put("/api/login.htm", (p, acc) -> {
            String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
            return login(p, a -> SecurityUtils.encodeByMD5(p.get("username") + a.password + day).equalsIgnoreCase(p.get("auth"))
                    || SecurityUtils.encodeByMD5(p.get("username") + SecurityUtils.encodeBySelf(a.password) + day)
                            .equalsIgnoreCase(p.get("auth")));
        });
        handlers.put("/api/logLogin.htm", (p, acc) -> {
            store.loginLog.add(acc.id + " " + Store.format(new Date()));
            return ok();
        });
        handlers.put("/api/recordError.htm", (p, acc) -> {
            store.errorLog.add(p.get("username"));
            return ok();
        });

        // ---- 注册与找回密码 ----
        handlers.put("/api/getVerifyCodeAndInsertCache.htm", (p, acc) -> {
            String phone = p.get("phone");
            boolean exists = store.accountByPhone(phone) != null;
            if (!store.smsOpen) {
                return obj("success", "0", "message", list(obj("isSmsOpen", "false")));
            }
            if ("true".equals(p.get("isReversal")) != exists) {
                return obj("success", "0", "message", list(obj("isPhoneExist", exists, "isSmsOpen", "true")));
            }
            String code = store.newVerifyCode(phone);
            System.out.println("verify code for " + phone + ": " + code);
            return obj("success", "1", "message", list(obj("varifyCode", code)));
        });
        handlers.put("/api/registerUser.htm", (p, acc) -> {
            String phone = p.get("phone");
            if (!codeMatches(p)) {
                return fail("验证码错误");
            }
            if (store.accountByPhone(phone) != null) {
                return fail("该手机号码已注册");
            }
            store.addAccount(phone, phone, SecurityUtils.decodeBySelf(p.get("auth")), phone, 1, Store.ROLE_STUDENT, "");
            store.verifyCodes.remove(phone);
            return ok("message", "注册成功");
        });
        handlers.put("/api/retrievePassword.htm", (p, acc) -> retrieve(p, a -> a.password = SecurityUtils.decodeBySelf(p.get("auth"))));
        handlers.put("/api/retrieveDrawPassword.htm", (p, acc) -> retrieve(p, a -> a.drawPassword = p.get("auth")));

        // ---- 个人资料与账号 ----
        handlers.put("/api/queryUserInfo.htm", (p, acc) -> ok("user", list(obj("username", acc.username, "realname", acc.realname,
                "ownertype", acc.ownertype, "phone", acc.phone, "email", acc.email, "password", SecurityUtils.encodeBySelf(acc.password),
                "unitname", unitName(acc), "photourl", acc.headIcon, "dyTeacherRemark", acc.remark, "dyTeacherStarLevel", acc.starLevel))));
        handlers.put("/api/modifyUser.htm", (p, acc) -> {
            String field = p.get("fieldName");
            if ("password".equals(field)) {
                acc.password = SecurityUtils.decodeBySelf(p.get("auth"));
            } else if ("realname".equals(field) || "realName".equals(field)) {
                acc.realname = p.get("realName");
            } else if ("remark".equals(field)) {
                acc.remark = p.get("remark");
            } else if ("drawpassword".equals(field)) {
                acc.drawPassword = p.get("drawpassword");
            } else if ("phone".equals(field)) {
                acc.phone = p.get("phone");
            } else if ("email".equals(field)) {
                acc.email = p.get("email");
            } else {
                return fail("不能修改" + field);
            }
            return ok("message", "修改成功");
        });
        handlers.put("/api/uploadHeadIcon.htm", (p, acc) -> {
            String big = p.containsKey("fileItem1") ? p.get("fileItem1") : p.get("bigStr");
            String small = p.containsKey("fileItem2") ? p.get("fileItem2") : p.get("smallStr");
            if (big == null || small == null) {
                return fail("没有上传头像");
            }
            store.files.put("/img/head/" + acc.id + ".jpg", big.getBytes(StandardCharsets.ISO_8859_1));
            store.files.put("/img/head/" + acc.id + "_small.jpg", small.getBytes(StandardCharsets.ISO_8859_1));
            acc.headIcon = store.webUrl + "/img/head/" + acc.id + "_small.jpg";
            return ok("message", acc.headIcon);
        });
        handlers.put("/api/queryAccountsByAccountIds.htm", (p, acc) -> {
            List<Object> users = new ArrayList<Object>();
            for (String id : split(p.get("ids"))) {
                if (store.account(id) != null) {
                    users.add(brief(store.account(id)));
                }
            }
            return ok("user", users);
        });
        handlers.put("/api/searchUserInfo.htm", (p, acc) -> {
            String text = p.get("inputStr") == null ? "" : p.get("inputStr");
            List<Object> users = new ArrayList<Object>();
            for (Store.Account a : store.accounts.values()) {
                if (a != acc && (contains(a.username, text) || contains(a.phone, text) || contains(a.realname, text))) {
                    users.add(brief(a));
                }
            }
            return ok("user", users);
        });

        // ---- 余额、明细、提现 ----
        handlers.put("/api/getPersonalBalance.htm", (p, acc) -> obj("success", "1", "message",
                obj("userbalance", obj("accountid", acc.id, "balance", clientBalance(acc)))));
        handlers.put("/api/getQaConsumesByAccountId.htm", (p, acc) -> {
            List<Object> list = new ArrayList<Object>();
            for (Store.Consume c : store.consumes) {
                if (c.accountId.equals(acc.id)) {
                    list.add(0, obj("id", c.id, "type", c.type, "amount", String.valueOf(c.amount), "questionId", c.questionId,
                            "content", c.content, "sessionId", c.sessionId, "creationTime", c.creationTime));
                }
            }
            return ok("qaConsumes", list);
        });
        handlers.put("/api/submitQaDraw.htm", (p, acc) -> {
            long amount = Long.parseLong(p.get("amount"));
            if (acc.drawPassword.isEmpty() || !acc.drawPassword.equalsIgnoreCase(p.get("drawPassword"))) {
                return fail("提现密码错误");
            }
            if (amount <= 0 || amount > acc.balance) {
                return fail("余额不足");
            }
            if ("1".equals(p.get("drawType")) && (isEmpty(p.get("accountName")) || isEmpty(p.get("bankName")))) {
                return fail("请填写开户名和银行");
            }
            Store.Draw draw = new Store.Draw();
            draw.id = Store.newId();
            draw.accountId = acc.id;
            draw.amount = amount;
            draw.payAccount = p.get("payAccount");
            draw.drawType = p.get("drawType");
            draw.accountName = p.get("accountName");
            draw.bankName = p.get("bankName");
            store.draws.add(draw);
            store.changeBalance(acc.id, -amount, 2, null, null, "提现");
            return ok("message", "提现申请已提交");
        });

        // ---- 积分服务器 ----
        handlers.put("/credit/totalPointForUserAp.action", (p, acc) -> obj("code", "1", "msg", String.valueOf(acc.credit)));
        handlers.put("/credit/pointForOtherUserAp.action", (p, acc) -> {
            String key = SecurityUtils.encodeByMD5(SecurityUtils.encodeByMD5(acc.id + p.get("serverId")) + store.creditSecret);
            if (!key.equals(p.get("key"))) {
                return obj("code", "0", "msg", "签名错误");
            }
            if (!"wpchat.sign".equals(p.get("ruleCode"))) {
                return obj("code", "0", "msg", "规则不存在");
            }
            if (!acc.signDates.add(Store.today())) {
                return obj("code", "0", "msg", "已达到或超过规则最大频率操作次数");
            }
            acc.credit += 5;
            return obj("code", "1", "msg", String.valueOf(acc.credit));
        });

        // ---- 手机通讯录 ----
        handlers.put("/phoneaddress/getFriendStateByPhones.htm", (p, acc) -> {
            List<Object> invite = new ArrayList<Object>(), notFriend = new ArrayList<Object>(), friend = new ArrayList<Object>();
            for (String phone : split(p.get("addressStr"))) {
                phoneBook(acc).add(phone);
                Store.Account a = store.accountByPhone(phone);
                if (a == null) {
                    invite.add(phone);
                } else if (a != acc) {
                    (store.friendsOf(acc.id).contains(a.id) ? friend : notFriend).add(phone + "," + a.id);
                }
            }
            return ok("inviteArray", invite, "notFriArray", notFriend, "friArray", friend);
        });
        handlers.put("/phoneaddress/removeAddrByAccountId.htm", (p, acc) -> {
            phoneBook(acc).clear();
            return ok();
        });
        handlers.put("/phoneaddress/removeAddrByAccountIdAndPhones.htm", (p, acc) -> {
            phoneBook(acc).removeAll(split(p.get("addressStr")));
            return ok();
        });

        // ---- 校园通讯录 ----
        handlers.put("/baseAddress/intoBaseAddressByEntry.htm", (p, acc) -> ok("message", acc.role, "deptArray", depts(acc, null)));
        handlers.put("/baseAddress/getStaffListByDeptId.htm", (p, acc) -> {
            Store.Dept dept = store.depts.get(p.get("deptId"));
            return ok("deptArray", depts(acc, p.get("deptId")), "userArray", persons(dept == null ? new ArrayList<String>() : dept.staff));
        });
        handlers.put("/baseAddress/getDeptListByTeaAccountId.htm", (p, acc) -> ok("deptArray", depts(acc, null)));
        handlers.put("/baseAddress/getClassListByTeaAccountId.htm", (p, acc) -> {
            List<Object> list = new ArrayList<Object>();
            for (Store.SchoolClass c : store.classes.values()) {
                if (c.teachers.contains(acc.id)) {
                    list.add(obj("classId", c.id, "className", c.name));
                }
            }
            return ok("classArray", list);
        });
        handlers.put("/baseAddress/getStudentListByClassId.htm", (p, acc) -> ok("studentArray", persons(students(p.get("classId")))));
        handlers.put("/baseAddress/getParentListByClassId.htm", (p, acc) -> ok("parentArray", persons(parents(students(p.get("classId"))))));
        handlers.put("/baseAddress/getTeacherListByStudentAccountId.htm", (p, acc) -> ok("teacherArray",
                persons(teachers(Arrays.asList(acc.id)))));
        handlers.put("/baseAddress/getStudentListByStudentAccountId.htm", (p, acc) -> ok("studentArray",
                persons(without(classmates(Arrays.asList(acc.id)), acc.id))));
        handlers.put("/baseAddress/getTeacherListByParentAccountId.htm", (p, acc) -> ok("teacherArray", persons(teachers(children(acc)))));
        handlers.put("/baseAddress/getParentListByParentAccountId.htm", (p, acc) -> ok("parentArray",
                persons(without(parents(classmates(children(acc))), acc.id))));
        handlers.put("/baseAddress/getUserListByNameSearch.htm", (p, acc) -> {
            Set<String> ids = new LinkedHashSet<String>();
            for (Store.Account a : store.accounts.values()) {
                if (a != acc && acc.unitId != null && acc.unitId.equals(a.unitId) && contains(a.realname, p.get("nameSearchText"))) {
                    ids.add(a.id);
                }
            }
            return ok("userArray", persons(ids));
        });

        // ---- 推荐教师、系统参数 ----
        handlers.put("/datasync/recommendedTeacher.htm", (p, acc) -> {
            List<Object> list = new ArrayList<Object>();
            for (Store.Account a : store.accounts.values()) {
                // 本校的、还不是好友的老师
                if (a.ownertype == 2 && a != acc && acc.unitId != null && acc.unitId.equals(a.unitId)
                        && !store.friendsOf(acc.id).contains(a.id)) {
                    list.add(obj("accountId", a.id, "name", a.realname, "schoolName", unitName(a)));
                }
            }
            return obj("success", "1", "message", list);
        });
        handlers.put("/api/getSystemConfigById.htm", (p, acc) -> {
            List<String> names = split(p.get("names"));
            List<Object> list = new ArrayList<Object>();
            for (Store.SysOption o : store.sysOptions) {
                if (names.isEmpty() || names.contains(o.name)) {
                    list.add(obj("id", o.id, "name", o.name, "value", o.value, "description", o.description));
                }
            }
            return obj("success", "1", "message", list);
        });

        // ---- 机构、教师扩展信息 ----
        handlers.put("/api/getOrderAgencys.htm", (p, acc) -> {
            List<Object> list = new ArrayList<Object>();
            for (Store.Order order : store.orders) {
                Store.Agency agency = store.agencies.get(order.agencyId);
                Store.FeeService fee = store.feeServices.get(order.feeServiceId);
                if (order.accountId.equals(acc.id) && agency != null && fee != null) {
                    int answered = 0;
                    for (Store.Session s : store.sessions.values()) {
                        Store.Question q = store.questions.get(s.questionId);
                        answered += q != null && agency.id.equals(q.toAgencyId) ? 1 : 0;
                    }
                    Map<String, Object> a = agency(agency);
                    a.putAll(obj("teacherNum", agency.teachers.size(), "answerNum", answered, "feeService", obj("id", fee.id, "name",
                            fee.name, "price", fee.price, "description", fee.description, "creationTime", fee.creationTime, "qaNumber",
                            fee.qaNumber, "restQaNum", fee.qaNumber - order.usedQa)));
                    list.add(a);
                }
            }
            return ok("message", obj("orderAgencys", list));
        });
        handlers.put("/api/getAgencysByAgencyIds.htm", (p, acc) -> {
            List<Object> list = new ArrayList<Object>();
            for (String id : split(p.get("agencyIds"))) {
                if (store.agencies.containsKey(id)) {
                    list.add(agency(store.agencies.get(id)));
                }
            }
            return ok("message", obj("agencys", list));
        });
        handlers.put("/dyapi/getQaTeacherExt.htm", (p, acc) -> {
            Store.Account t = store.account(p.get("dyTeacherAccountId"));
            if (t == null) {
                return fail("用户不存在");
            }
            return ok("qaTeacherExt", obj("realName", t.realname, "unitName", unitName(t), "email", t.email, "remark", t.remark,
                    "starLevel", t.starLevel));
        });
        handlers.put("/dyapi/updateRemark.htm", (p, acc) -> {
            acc.remark = p.get("updateMarkStr");
            return ok("message", "修改成功");
        });

        // ---- 答疑 ----
        handlers.put("/api/loadSessionAndQuestions.htm", (p, acc) -> {
            List<Object> sessions = new ArrayList<Object>(), questions = new ArrayList<Object>();
            for (Store.Session s : store.sessions.values()) {
                if (acc.id.equals(s.fromAccountId) || acc.id.equals(s.toAccountId)) {
                    sessions.add(session(s));
                }
            }
            for (Store.Question q : store.questions.values()) {
                // 只有本人的提问：发给老师的问题由推送送达，客户端把这里的问题都当作自己的提问
                if (acc.id.equals(q.fromAccountId)) {
                    questions.add(question(q));
                }
            }
            return ok("qaSessions", sessions, "qaQuestions", questions);
        });
        handlers.put("/api/loadSessionById.htm", (p, acc) -> {
            Store.Session s = store.sessions.get(p.get("sessionId"));
            if (s == null || !(acc.id.equals(s.fromAccountId) || acc.id.equals(s.toAccountId))) {
                return fail("会话不存在");
            }
            return ok("qaSession", session(s));
        });
        handlers.put("/api/loadQuestionById.htm", (p, acc) -> {
            Store.Question q = store.questions.get(p.get("questionId"));
            return q == null ? fail("问题不存在") : ok("qaQuestion", question(q));
        });

        // ---- 问题类型、学科、学段 ----
        handlers.put("/api/getAllQaQuesionType.htm", (p, acc) -> {
            List<Object> list = new ArrayList<Object>();
            for (Store.QuestionType t : store.questionTypes) {
                list.add(obj("id", t.id, "name", t.name, "levelCode", t.levelCode));
            }
            return ok("qaQuestionTypeArray", list);
        });
        handlers.put("/dyapi/getSelectedSubjects.htm", (p, acc) -> {
            List<Object> list = new ArrayList<Object>();
            for (String id : subjects(acc)) {
                list.add(obj("subjectId", id));
            }
            return ok("qaTeacherSubjets", list);
        });
        handlers.put("/dyapi/insertSelectedSubjects.htm", (p, acc) -> {
            subjects(acc).clear();
            subjects(acc).addAll(split(p.get("subjectIds")));
            return ok("message", "保存成功");
        });
        handlers.put("/dyapi/queryPhaseInfo.htm", (p, acc) -> {
            List<Object> list = new ArrayList<Object>();
            for (Store.Phase phase : store.phases) {
                list.add(obj("section", phase.section, "grade_name", phase.gradeName, "id", phase.id, "name", phase.name));
            }
            return ok("phases", list);
        });

        // ---- 资讯页(浏览器打开) ----
        handlers.put("/web/information/showInfoContent.htm", (p, acc) -> {
            Store.NewsItem item = store.news.get(p.get("id"));
            return item == null ? "<html><body>资讯不存在</body></html>"
                    : "<html><head><meta charset=\"UTF-8\"><title>" + html(item.title) + "</title></head><body><h1>" + html(item.title)
                            + "</h1><p>" + html(Store.format(item.modifyTime)) + "</p><p>" + html(item.content) + "</p></body></html>";
        });
    }

    private Object login(Map<String, String> p, Predicate<Store.Account> auth) {
        List<Object> users = new ArrayList<Object>();
        for (Store.Account a : store.accountsByName(p.get("username"))) {
            if (auth.test(a)) {
                String token = a.token == null ? store.newToken(a.id) : a.token;
                users.add(obj("accountId", a.id, "username", a.username, "password", SecurityUtils.encodeBySelf(a.password), "realname",
                        a.realname, "ownertype", a.ownertype, "headIcon", a.headIcon, "unitId", a.unitId, "phone", a.phone, "photourl",
                        a.headIcon, "balance", clientBalance(a), "starlevel", a.starLevel, "email", a.email,
                        "remark", a.remark, "drawpassword", a.drawPassword, "code", a.code, "token", token));
            }
        }
        return users.isEmpty() ? fail("login:用户名或密码错误") : ok("users", users);
    }

    /** 告诉客户端的余额(登录、余额查询)：不含尚未送达的余额推送，客户端收到推送时再加上 */
    private long clientBalance(Store.Account a) {
        return a.balance - chat.unconfirmedAmount(a.id);
    }

    private interface Change {
        void apply(Store.Account a);
    }

    /** 找回(登录或提现)密码：核对验证码，改该手机号的全部账号 */
    private Object retrieve(Map<String, String> p, Change change) {
        if (!codeMatches(p)) {
            return fail("验证码错误");
        }
        List<Store.Account> accounts = new ArrayList<Store.Account>();
        for (Store.Account a : store.accounts.values()) {
            if (p.get("phone").equals(a.phone)) {
                accounts.add(a);
            }
        }
        if (accounts.isEmpty()) {
            return fail("该手机号码未注册");
        }
        for (Store.Account a : accounts) {
            change.apply(a);
        }
        store.verifyCodes.remove(p.get("phone"));
        return ok("message", "密码已重置");
    }

    private boolean codeMatches(Map<String, String> p) {
        String code = store.verifyCodes.get(p.get("phone"));
        return code != null && code.equals(p.get("verifyCode"));
    }

    private String unitName(Store.Account a) {
        Store.Unit unit = a.unitId == null ? null : store.units.get(a.unitId);
        return unit == null ? "" : unit.name;
    }

    private Map<String, Object> brief(Store.Account a) {
        return obj("accountId", a.id, "username", a.username, "realname", a.realname, "ownertype", a.ownertype, "phone", a.phone,
                "email", a.email, "unitname", unitName(a), "unitid", a.unitId, "photourl", a.headIcon, "starlevel", a.starLevel,
                "remark", a.remark, "code", a.code);
    }

    private Set<String> phoneBook(Store.Account acc) {
        return store.phoneBook.computeIfAbsent(acc.id, k -> new LinkedHashSet<String>());
    }

    private List<String> subjects(Store.Account acc) {
        return store.teacherSubjects.computeIfAbsent(acc.id, k -> new ArrayList<String>());
    }

    /** 本单位中上级为parentId(null为顶级)的部门 */
    private List<Object> depts(Store.Account acc, String parentId) {
        List<Object> list = new ArrayList<Object>();
        for (Store.Dept d : store.depts.values()) {
            if (d.unitId.equals(acc.unitId) && (parentId == null ? d.parentId == null : parentId.equals(d.parentId))) {
                list.add(obj("deptId", d.id, "deptName", d.name));
            }
        }
        return list;
    }

    private List<Object> persons(Collection<String> ids) {
        List<Object> list = new ArrayList<Object>();
        for (String id : ids) {
            if (store.account(id) != null) {
                list.add(obj("accountId", id, "name", store.account(id).realname));
            }
        }
        return list;
    }

    private List<String> students(String classId) {
        Store.SchoolClass c = store.classes.get(classId);
        return c == null ? new ArrayList<String>() : c.students;
    }

    /** 这些学生所在班级的全部学生 */
    private Set<String> classmates(Collection<String> studentIds) {
        Set<String> ids = new LinkedHashSet<String>();
        for (Store.SchoolClass c : store.classes.values()) {
            if (!java.util.Collections.disjoint(c.students, studentIds)) {
                ids.addAll(c.students);
            }
        }
        return ids;
    }

    /** 这些学生所在班级的老师 */
    private Set<String> teachers(Collection<String> studentIds) {
        Set<String> ids = new LinkedHashSet<String>();
        for (Store.SchoolClass c : store.classes.values()) {
            if (!java.util.Collections.disjoint(c.students, studentIds)) {
                ids.addAll(c.teachers);
            }
        }
        return ids;
    }

    private Set<String> parents(Collection<String> studentIds) {
        Set<String> ids = new LinkedHashSet<String>();
        for (Map.Entry<String, List<String>> e : store.children.entrySet()) {
            if (!java.util.Collections.disjoint(e.getValue(), studentIds)) {
                ids.add(e.getKey());
            }
        }
        return ids;
    }

    private List<String> children(Store.Account acc) {
        return store.children.getOrDefault(acc.id, new ArrayList<String>());
    }

    private static Set<String> without(Set<String> ids, String id) {
        ids.remove(id);
        return ids;
    }

    private Map<String, Object> agency(Store.Agency a) {
        return obj("id", a.id, "name", a.name, "pubilcCode", a.publicCode, "openTime", a.openTime, "phone", a.phone, "picUrl", a.picUrl,
                "description", a.description, "levelStar", a.levelStar, "state", a.state, "scale", a.scale, "creationTime",
                a.creationTime, "modifyTime", a.modifyTime, "remark", a.remark);
    }

    private Map<String, Object> question(Store.Question q) {
        Store.Account from = store.account(q.fromAccountId);
        return obj("id", q.id, "fromAccountId", q.fromAccountId, "fromAccountName", from == null ? "" : from.realname, "toAccountId",
                q.toAccountId, "content", q.content, "picUrl", q.picUrl, "creationTime", q.creationTime, "expiredTime", q.expiredTime,
                "typeId", q.typeId, "state", q.state, "picCount", q.picCount, "amount", q.amount, "accountCode", q.accountCode, "type",
                q.type, "toAgencyId", q.toAgencyId, "score", q.score);
    }

    /** isEnd即客户端会话列表的状态(MsgListDy.STATE_*) */
    private Map<String, Object> session(Store.Session s) {
        Store.Question q = store.questions.get(s.questionId);
        return obj("sessionId", s.id, "fromAccountId", s.fromAccountId, "toAccountId", s.toAccountId, "startTime", s.startTime,
                "content", s.content, "isEnd", Math.max(s.isEnd, s.state), "question", q == null ? obj() : question(q));
    }

    // ---- 请求解析与答复 ----

    private static void parseForm(String text, Map<String, String> p) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                p.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** multipart正文按ISO-8859-1读成字符串(字节一一对应)：文本字段转回UTF-8，文件内容原样留在files中 */
    private static void parseMultipart(String body, String boundary, Map<String, String> p, Map<String, String> files) {
        for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headEnd < 0 || nameAt < 0 || nameAt > headEnd) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String content = part.substring(headEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            if (part.substring(0, headEnd).contains("filename=")) {
                files.put(name, content);
            } else {
                p.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static List<String> split(String text) {
        List<String> list = new ArrayList<String>();
        for (String s : (text == null ? "" : text).split(",")) {
            if (!s.trim().isEmpty()) {
                list.add(s.trim());
            }
        }
        return list;
    }

    private static boolean contains(String text, String part) {
        return text != null && part != null && !part.isEmpty() && text.contains(part);
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    private static String html(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    static List<Object> list(Object... items) {
        return new ArrayList<Object>(Arrays.asList(items));
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> map = obj("success", "1", "message", "");
        map.putAll(obj(kv));
        return map;
    }

    private static Map<String, Object> fail(String message) {
        return obj("success", "0", "message", message);
    }

    /** JSON文本：null写成""(客户端getString会把JSON null读成"null")，日期写成yyyy-MM-dd HH:mm:ss */
    static String json(Object o) {
        if (o instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                sb.append(sb.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (o instanceof Collection) {
            StringBuilder sb = new StringBuilder("[");
            for (Object item : (Collection<?>) o) {
                sb.append(sb.length() > 1 ? "," : "").append(json(item));
            }
            return sb.append(']').toString();
        }
        if (o instanceof Number || o instanceof Boolean) {
            return o.toString();
        }
        String s = o == null ? "" : o instanceof Date ? Store.format((Date) o) : o.toString();
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }
}
