// Stands in for the app's HTTP and chat servers: the state both stand-ins share (accounts, friends, groups, questions, sessions, money).
package com.selmelia.wpchat.standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import com.selmelia.base.wpcf.util.SecurityUtils;
import com.selmelia.base.wpcf.util.UUIDUtils;

/**
 * 两个替身服务器共用的状态，所有方法同步在this上；集合可直接读写(先synchronized(store))
 */
public class Store {
    public static final String ROLE_TEACHER = "TEACHER";
    public static final String ROLE_STUDENT = "STUDENT";
    public static final String ROLE_PARENT = "PARENT";
    public static final String ROLE_STAFF = "STAFF";

    public static class Account {
        public String id, username, phone, password, token, drawPassword = "", realname, role, unitId, email = "", remark = "",
                headIcon = "", code = "";
        public int ownertype, starLevel, starCount;
        public long balance;
        public int credit;
        public Set<String> signDates = new LinkedHashSet<String>();
    }

    public static class Unit {
        public String id, name;
    }

    public static class Dept {
        public String id, name, parentId, unitId;
        public List<String> staff = new ArrayList<String>();
    }

    public static class SchoolClass {
        public String id, name, unitId;
        public List<String> teachers = new ArrayList<String>();
        public List<String> students = new ArrayList<String>();
    }

    public static class Consume {
        public String id, accountId, questionId = "", sessionId = "", content = "";
        public int type;
        public long amount;
        public Date creationTime = new Date();
    }

    public static class Draw {
        public String id, accountId, payAccount, drawType, accountName, bankName;
        public long amount;
        public Date creationTime = new Date();
    }

    public static class FriendRequest {
        /** state: 0等待处理，3同意，4拒绝 */
        public String id, fromAccountId, toAccountId, text;
        public long creationTime = System.currentTimeMillis();
        public int state;
    }

    public static class Group {
        public String id, name, creatorId;
        public List<String> members = new ArrayList<String>();

        /** 成员id排序后拼接的md5 */
        public String memberHash() {
            List<String> sorted = new ArrayList<String>(members);
            Collections.sort(sorted);
            StringBuilder sb = new StringBuilder();
            for (String member : sorted) {
                sb.append(member);
            }
            return SecurityUtils.encodeByMD5(sb.toString());
        }
    }

    public static class SysOption {
        public int id;
        public String name, value, description;
    }

    public static class Agency {
        public String id, name, publicCode = "", openTime = "", phone = "", picUrl = "", description = "", scale = "", remark = "";
        public int levelStar, state;
        public Date creationTime = new Date(), modifyTime = new Date();
        public List<String> teachers = new ArrayList<String>();
    }

    public static class FeeService {
        public String id, agencyId, name, description = "";
        public int price, qaNumber;
        public Date creationTime = new Date();
    }

    public static class Order {
        public String id, accountId, agencyId, feeServiceId;
        public int usedQa;
    }

    public static class QuestionType {
        public String id, name, levelCode;
    }

    public static class Phase {
        public int section;
        public String id, gradeName, name;
    }

    public static class Question {
        /** type: 1全体老师，2单个老师，3机构；state见Question.STATE_* (0有效，10取消，11答疑中，12忽略) */
        public String id, fromAccountId, toAccountId = "", toAgencyId = "", content = "", picUrl = "", typeId = "", accountCode = "";
        public int picCount, state, type = 1, score;
        public long amount;
        public Date creationTime = new Date(), expiredTime = new Date(System.currentTimeMillis() + 24L * 3600 * 1000);
        public List<byte[]> pictures = new ArrayList<byte[]>();
        public Set<String> ignoredBy = new LinkedHashSet<String>();
    }

    public static class Session {
        /** fromAccountId提问学生，toAccountId答疑老师；state见MsgListDy.STATE_* (0答疑中，1结束，2强制结束，3老师放弃) */
        public String id, questionId, fromAccountId, toAccountId, content = "";
        public int isEnd, state, starLevel;
        public Date startTime = new Date(), endTime;
    }

    public static class NewsItem {
        public String id, title, content = "", pictureUrl = "";
        public Date modifyTime = new Date();
    }

    public static class PayOrder {
        public String id, accountId;
        public long amount;
        public boolean paid;
    }

    /** http替身的地址(http://127.0.0.1:port)，聊天替身的host:port；启动时填写 */
    public String webUrl = "http://127.0.0.1:8090";
    public String chatAddress = "127.0.0.1:8091";
    public String regionId = "999999";
    public int versionCode = 1;
    public int secondaryVersionCode = 2;
    public String updateText = "新版本";
    public boolean smsOpen = true;
    /** 积分服务的密钥，与客户端签到时签名用的一致 */
    public String creditSecret = "YOUR_APP_SECRET";
    public byte[] apk = "wpchat-android.apk".getBytes();

    public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    public final Map<String, Unit> units = new LinkedHashMap<String, Unit>();
    public final Map<String, Dept> depts = new LinkedHashMap<String, Dept>();
    public final Map<String, SchoolClass> classes = new LinkedHashMap<String, SchoolClass>();
    /** 家长id → 孩子id */
    public final Map<String, List<String>> children = new LinkedHashMap<String, List<String>>();
    /** 手机号 → 验证码 */
    public final Map<String, String> verifyCodes = new HashMap<String, String>();
    public final List<Consume> consumes = new ArrayList<Consume>();
    public final List<Draw> draws = new ArrayList<Draw>();
    public final Map<String, Set<String>> phoneBook = new HashMap<String, Set<String>>();
    public final Map<String, Set<String>> friends = new HashMap<String, Set<String>>();
    public final Map<String, FriendRequest> friendRequests = new LinkedHashMap<String, FriendRequest>();
    public final Map<String, Group> groups = new LinkedHashMap<String, Group>();
    public final List<SysOption> sysOptions = new ArrayList<SysOption>();
    public final Map<String, Agency> agencies = new LinkedHashMap<String, Agency>();
    public final Map<String, FeeService> feeServices = new LinkedHashMap<String, FeeService>();
    public final List<Order> orders = new ArrayList<Order>();
    public final List<QuestionType> questionTypes = new ArrayList<QuestionType>();
    public final Map<String, List<String>> teacherSubjects = new HashMap<String, List<String>>();
    public final List<Phase> phases = new ArrayList<Phase>();
    public final Map<String, Question> questions = new LinkedHashMap<String, Question>();
    public final Map<String, Session> sessions = new LinkedHashMap<String, Session>();
    public final Map<String, NewsItem> news = new LinkedHashMap<String, NewsItem>();
    public final Map<String, PayOrder> payOrders = new LinkedHashMap<String, PayOrder>();
    /** 路径(如 /img/head/x.jpg) → 文件内容，http替身以GET提供 */
    public final Map<String, byte[]> files = new HashMap<String, byte[]>();
    public final List<String> loginLog = new ArrayList<String>();
    public final List<String> errorLog = new ArrayList<String>();

    private final Random random = new Random();

    public Store() {
        seed();
    }

    public static String newId() {
        return UUIDUtils.createId();
    }

    public static String format(Date date) {
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    public static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    public synchronized Account account(String accountId) {
        return accountId == null ? null : accounts.get(accountId);
    }

    /** 用户名或手机号为name的账号(可能多个) */
    public synchronized List<Account> accountsByName(String name) {
        List<Account> list = new ArrayList<Account>();
        for (Account account : accounts.values()) {
            if (name != null && (name.equals(account.username) || name.equals(account.phone))) {
                list.add(account);
            }
        }
        return list;
    }

    public synchronized Account accountByPhone(String phone) {
        for (Account account : accounts.values()) {
            if (phone != null && phone.equals(account.phone)) {
                return account;
            }
        }
        return null;
    }

    public synchronized Account addAccount(String username, String phone, String password, String realname, int ownertype,
            String role, String unitId) {
        Account account = new Account();
        account.id = newId();
        account.username = username;
        account.phone = phone;
        account.password = password;
        account.realname = realname;
        account.ownertype = ownertype;
        account.role = role;
        account.unitId = unitId;
        account.code = String.valueOf(100000 + accounts.size());
        accounts.put(account.id, account);
        return account;
    }

    /** 登录时发的token：聊天替身以checkToken核对 */
    public synchronized String newToken(String accountId) {
        Account account = accounts.get(accountId);
        account.token = newId();
        return account.token;
    }

    /** 接受登录时发的token，也接受客户端保存的密码(明文或encodeBySelf) */
    public synchronized boolean checkToken(String accountId, String token) {
        Account account = account(accountId);
        return account != null && token != null && token.length() > 0
                && (token.equals(account.token) || token.equals(account.password)
                        || token.equals(SecurityUtils.encodeBySelf(account.password)));
    }

    public synchronized String newVerifyCode(String phone) {
        String code = String.valueOf(1000 + random.nextInt(9000));
        verifyCodes.put(phone, code);
        return code;
    }

    /** 余额变动并记一条明细：delta为正入账、为负出账，明细金额记绝对值 */
    public synchronized Consume changeBalance(String accountId, long delta, int type, String questionId, String sessionId,
            String content) {
        Account account = accounts.get(accountId);
        account.balance += delta;
        Consume consume = new Consume();
        consume.id = newId();
        consume.accountId = accountId;
        consume.type = type;
        consume.amount = Math.abs(delta);
        consume.questionId = questionId == null ? "" : questionId;
        consume.sessionId = sessionId == null ? "" : sessionId;
        consume.content = content == null ? "" : content;
        consumes.add(consume);
        return consume;
    }

    public synchronized Set<String> friendsOf(String accountId) {
        Set<String> set = friends.get(accountId);
        if (set == null) {
            set = new LinkedHashSet<String>();
            friends.put(accountId, set);
        }
        return set;
    }

    public synchronized void addFriend(String a, String b) {
        friendsOf(a).add(b);
        friendsOf(b).add(a);
    }

    public synchronized void removeFriend(String a, String b) {
        friendsOf(a).remove(b);
        friendsOf(b).remove(a);
    }

    /** 好友id排序后拼接的md5，没有好友时为32个'0' */
    public synchronized String friendHash(String accountId) {
        List<String> sorted = new ArrayList<String>(friendsOf(accountId));
        if (sorted.isEmpty()) {
            return "00000000000000000000000000000000";
        }
        Collections.sort(sorted);
        StringBuilder sb = new StringBuilder();
        for (String id : sorted) {
            sb.append(id);
        }
        return SecurityUtils.encodeByMD5(sb.toString());
    }

    public synchronized FriendRequest addFriendRequest(String fromAccountId, String toAccountId, String text) {
        FriendRequest request = new FriendRequest();
        request.id = newId();
        request.fromAccountId = fromAccountId;
        request.toAccountId = toAccountId;
        request.text = text;
        friendRequests.put(request.id, request);
        return request;
    }

    public synchronized Group addGroup(String creatorId, String name, List<String> members) {
        Group group = new Group();
        group.id = newId();
        group.creatorId = creatorId;
        group.name = name;
        for (String member : members) {
            if (!group.members.contains(member)) {
                group.members.add(member);
            }
        }
        groups.put(group.id, group);
        return group;
    }

    public synchronized Question addQuestion(String fromAccountId, String typeId, String content, long amount, int type,
            String toAccountId, String toAgencyId, List<byte[]> pictures) {
        Question question = new Question();
        question.id = newId();
        question.fromAccountId = fromAccountId;
        question.typeId = typeId == null ? "" : typeId;
        question.content = content == null ? "" : content;
        question.amount = amount;
        question.type = type;
        question.toAccountId = toAccountId == null ? "" : toAccountId;
        question.toAgencyId = toAgencyId == null ? "" : toAgencyId;
        question.accountCode = accounts.get(fromAccountId).code;
        question.picUrl = webUrl + "/img/question/" + question.id;
        if (pictures != null) {
            for (int i = 0; i < pictures.size(); i++) {
                question.pictures.add(pictures.get(i));
                files.put("/img/question/" + question.id + "/" + i + ".jpg", pictures.get(i));
            }
        }
        question.picCount = question.pictures.size();
        questions.put(question.id, question);
        return question;
    }

    public synchronized Session addSession(Question question, String teacherAccountId) {
        Session session = new Session();
        session.id = newId();
        session.questionId = question.id;
        session.fromAccountId = question.fromAccountId;
        session.toAccountId = teacherAccountId;
        session.content = question.content;
        sessions.put(session.id, session);
        question.state = 11;
        return session;
    }

    /** 问题是否发给这位老师：全体老师、指定本人、或本人所在机构 */
    public synchronized boolean questionConcerns(Question question, String teacherAccountId) {
        if (question.type == 2) {
            return teacherAccountId.equals(question.toAccountId);
        }
        if (question.type == 3) {
            Agency agency = agencies.get(question.toAgencyId);
            return agency != null && agency.teachers.contains(teacherAccountId);
        }
        Account account = accounts.get(teacherAccountId);
        return account != null && account.ownertype == 2;
    }

    public synchronized NewsItem addNews(String title, String content) {
        NewsItem item = new NewsItem();
        item.id = newId();
        item.title = title;
        item.content = content;
        news.put(item.id, item);
        return item;
    }

    public synchronized SysOption sysOption(String name) {
        for (SysOption option : sysOptions) {
            if (option.name.equals(name)) {
                return option;
            }
        }
        return null;
    }

    /** 改http地址时同步更新依赖它的系统参数 */
    public synchronized void setWebUrl(String url) {
        webUrl = url;
        SysOption option = sysOption("nbrrt.dandelion.website");
        if (option != null) {
            option.value = url;
        }
    }

    private void seed() {
        Unit unit = new Unit();
        unit.id = newId();
        unit.name = "实验学校";
        units.put(unit.id, unit);

        Account teacher = addAccount("zhangls", "13800000001", "123456", "张老师", 2, ROLE_TEACHER, unit.id);
        teacher.balance = 10000;
        teacher.remark = "语文老师";
        teacher.starLevel = 5;
        Account teacher2 = addAccount("lils", "13800000002", "123456", "李老师", 2, ROLE_TEACHER, unit.id);
        teacher2.remark = "数学老师";
        teacher2.starLevel = 4;
        Account student = addAccount("wangxm", "13800000003", "123456", "王小明", 1, ROLE_STUDENT, unit.id);
        student.balance = 5000;
        Account student2 = addAccount("zhaoxh", "13800000004", "123456", "赵小红", 1, ROLE_STUDENT, unit.id);
        // 家长与孩子同一手机号：用手机号登录时有两个账号可选
        Account parent = addAccount("wangbb", "13800000003", "123456", "王爸爸", 3, ROLE_PARENT, unit.id);
        Account staff = addAccount("chenzr", "13800000006", "123456", "陈主任", 2, ROLE_STAFF, unit.id);
        children.put(parent.id, new ArrayList<String>(Collections.singletonList(student.id)));

        Dept office = addDept("校办", null, unit.id, staff.id);
        addDept("教务处", null, unit.id, teacher2.id);
        addDept("语文组", office.id, unit.id, teacher.id);

        SchoolClass class1 = new SchoolClass();
        class1.id = newId();
        class1.name = "一年级1班";
        class1.unitId = unit.id;
        class1.teachers.add(teacher.id);
        class1.teachers.add(teacher2.id);
        class1.students.add(student.id);
        class1.students.add(student2.id);
        classes.put(class1.id, class1);
        SchoolClass class2 = new SchoolClass();
        class2.id = newId();
        class2.name = "二年级1班";
        class2.unitId = unit.id;
        class2.teachers.add(teacher2.id);
        classes.put(class2.id, class2);

        // 问题类型：级别码12位，以000000结尾的是年级(前半段末位为年级序号)，科目与年级前半段相同、后半段以9开头
        // (客户端把科目级别码就地截成后半段，后半段不能再像某个年级的前半段)；32个0的id为"全部"
        String[][] types = { { "00000000000000000000000000000000", "全部", "000000900000" },
                { null, "全部年级", "000000000000" }, { null, "小学", "000001000000" }, { null, "初中", "000002000000" },
                { null, "语文", "000001900001" }, { null, "数学", "000001900002" }, { null, "语文", "000002900001" },
                { null, "数学", "000002900002" }, { null, "英语", "000002900003" } };
        // id固定(按序递增)：类型是服务器的常量，客户端在进程内缓存它们
        for (int i = 0; i < types.length; i++) {
            QuestionType questionType = new QuestionType();
            questionType.id = i == 0 ? types[0][0] : String.format("%032x", i);
            questionType.name = types[i][1];
            questionType.levelCode = types[i][2];
            questionTypes.add(questionType);
        }
        teacherSubjects.put(teacher.id, new ArrayList<String>(Collections.singletonList(questionTypes.get(4).id)));
        String[][] phaseRows = { { "1", "一年级", "语文" }, { "1", "一年级", "数学" }, { "2", "七年级", "英语" } };
        for (String[] row : phaseRows) {
            Phase phase = new Phase();
            phase.id = newId();
            phase.section = Integer.parseInt(row[0]);
            phase.gradeName = row[1];
            phase.name = row[2];
            phases.add(phase);
        }

        Agency agency = new Agency();
        agency.id = newId();
        agency.name = "名师答疑中心";
        agency.publicCode = "MSDY";
        agency.openTime = "08:00-21:00";
        agency.phone = "057400000000";
        agency.description = "名优教师答疑";
        agency.levelStar = 5;
        agency.scale = "20人";
        agency.teachers.add(teacher2.id);
        agencies.put(agency.id, agency);
        FeeService feeService = new FeeService();
        feeService.id = newId();
        feeService.agencyId = agency.id;
        feeService.name = "十次答疑";
        feeService.price = 2000;
        feeService.qaNumber = 10;
        feeServices.put(feeService.id, feeService);
        Order order = new Order();
        order.id = newId();
        order.accountId = student.id;
        order.agencyId = agency.id;
        order.feeServiceId = feeService.id;
        orders.add(order);

        SysOption option = new SysOption();
        option.id = 1;
        option.name = "nbrrt.dandelion.website";
        option.value = webUrl;
        option.description = "推荐教师服务地址";
        sysOptions.add(option);

        addNews("开学通知", "新学期九月一日开学。");

        // 应用中心的两个安装包(app.store.url指向的目录)
        for (String apk : new String[] { "WPTestPhone.apk", "WPEnglish.apk" }) {
            files.put("/appstore/apk4ap/" + apk, apk.getBytes());
        }
    }

    private Dept addDept(String name, String parentId, String unitId, String staffId) {
        Dept dept = new Dept();
        dept.id = newId();
        dept.name = name;
        dept.parentId = parentId;
        dept.unitId = unitId;
        dept.staff.add(staffId);
        depts.put(dept.id, dept);
        return dept;
    }
}
