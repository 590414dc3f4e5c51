/*
 * Holds the fixed subject catalogue and texts shown by the app. A static initializer fills two
 * collections once, at class load: a flat list of subject items with icons, and a map from school
 * stage to that stage's subject items without icons. The same ids appear in both, so an item
 * picked from a stage list can be matched to its icon entry in the flat list by id. The invite and
 * about texts are rebuilt from literals on each call.
 */
package com.selmelia.wpchat.nbrrt.android.resource;

import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.entity.dy.SubjectItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 固定文本信息
 */
public abstract class TextResource {

    /**
     * Flat list in display order: the all-subjects entry first, then the primary, middle and high
     * school subjects, with the six educational psychology and family education items appended at
     * the end rather than inside their stages; 27 items in all.
     */
    private static List<SubjectItem> subjectItemList = new ArrayList<SubjectItem>();

    /**
     * Insertion-ordered, so iterating it yields the stages in the order they are put below:
     * primary, middle, high. It is public and the getter hands out the same instance, so any
     * change to it or its lists is seen by every caller.
     */
    public static Map<String, List<SubjectItem>> subjectItemMap = new LinkedHashMap<String, List<SubjectItem>>();

    static {
        subjectItemList.add(new SubjectItem("00000000000000000000000000000000", "全部", R.drawable.icon_all));

        subjectItemList.add(new SubjectItem("01000000000000000000000000000001", "小学语文", R.drawable.icon_xxyw));
        subjectItemList.add(new SubjectItem("01000000000000000000000000000002", "小学数学", R.drawable.icon_xxsx));
        subjectItemList.add(new SubjectItem("01000000000000000000000000000003", "小学英语", R.drawable.icon_xxyy));
        // Each stage list uses ids that begin with the same two digits as that stage's flat-list
        // entries (01 primary, 02 middle, 03 high); for example primary id ending 0004 is the
        // psychology item that the flat list only adds after the high school block.
        List<SubjectItem> temp = new ArrayList<SubjectItem>();
        temp.add(new SubjectItem("01000000000000000000000000000001", "语文"));
        temp.add(new SubjectItem("01000000000000000000000000000002", "数学"));
        temp.add(new SubjectItem("01000000000000000000000000000003", "英语"));
        temp.add(new SubjectItem("01000000000000000000000000000004", "教育心理"));
        temp.add(new SubjectItem("01000000000000000000000000000005", "家庭教育"));
        subjectItemMap.put("小学", temp);

        subjectItemList.add(new SubjectItem("02000000000000000000000000000001", "初中语文", R.drawable.icon_zxyw));
        subjectItemList.add(new SubjectItem("02000000000000000000000000000002", "初中数学", R.drawable.icon_zxsx));
        subjectItemList.add(new SubjectItem("02000000000000000000000000000003", "初中英语", R.drawable.icon_zxyy));
        subjectItemList.add(new SubjectItem("02000000000000000000000000000004", "初中物理", R.drawable.icon_zxwl));
        subjectItemList.add(new SubjectItem("02000000000000000000000000000005", "初中化学", R.drawable.icon_zxhx));
        subjectItemList.add(new SubjectItem("02000000000000000000000000000006", "初中政治", R.drawable.icon_zxzz));
        subjectItemList.add(new SubjectItem("02000000000000000000000000000007", "初中历史", R.drawable.icon_zxls));
        subjectItemList.add(new SubjectItem("02000000000000000000000000000008", "初中地理", R.drawable.icon_zxdl));
        List<SubjectItem> temp1 = new ArrayList<SubjectItem>();
        temp1.add(new SubjectItem("02000000000000000000000000000001", "语文"));
        temp1.add(new SubjectItem("02000000000000000000000000000002", "数学"));
        temp1.add(new SubjectItem("02000000000000000000000000000003", "英语"));
        temp1.add(new SubjectItem("02000000000000000000000000000004", "物理"));
        temp1.add(new SubjectItem("02000000000000000000000000000005", "化学"));
        temp1.add(new SubjectItem("02000000000000000000000000000006", "政治"));
        temp1.add(new SubjectItem("02000000000000000000000000000007", "历史"));
        temp1.add(new SubjectItem("02000000000000000000000000000008", "地理"));
        temp1.add(new SubjectItem("02000000000000000000000000000009", "教育心理"));
        temp1.add(new SubjectItem("02000000000000000000000000000010", "家庭教育"));
        subjectItemMap.put("初中", temp1);

        subjectItemList.add(new SubjectItem("03000000000000000000000000000001", "高中语文", R.drawable.icon_gzyw));
        subjectItemList.add(new SubjectItem("03000000000000000000000000000002", "高中数学", R.drawable.icon_gzsx));
        subjectItemList.add(new SubjectItem("03000000000000000000000000000003", "高中英语", R.drawable.icon_gzyy));
        subjectItemList.add(new SubjectItem("03000000000000000000000000000004", "高中物理", R.drawable.icon_gzwl));
        subjectItemList.add(new SubjectItem("03000000000000000000000000000005", "高中化学", R.drawable.icon_gzhx));
        subjectItemList.add(new SubjectItem("03000000000000000000000000000006", "高中地理", R.drawable.icon_gzdl));
        subjectItemList.add(new SubjectItem("03000000000000000000000000000007", "高中历史", R.drawable.icon_gzls));
        subjectItemList.add(new SubjectItem("03000000000000000000000000000008", "高中生物", R.drawable.icon_gzsw));
        subjectItemList.add(new SubjectItem("03000000000000000000000000000009", "高中政治", R.drawable.icon_gzzz));
        List<SubjectItem> temp2 = new ArrayList<SubjectItem>();
        temp2.add(new SubjectItem("03000000000000000000000000000001", "语文"));
        temp2.add(new SubjectItem("03000000000000000000000000000002", "数学"));
        temp2.add(new SubjectItem("03000000000000000000000000000003", "英语"));
        temp2.add(new SubjectItem("03000000000000000000000000000004", "物理"));
        temp2.add(new SubjectItem("03000000000000000000000000000005", "化学"));
        // Politics, history and geography are ordered differently here than in the flat list, but
        // each keeps its flat-list id: politics ends 09 and geography ends 06 in both, so matching
        // must go by id, not by position.
        temp2.add(new SubjectItem("03000000000000000000000000000009", "政治"));
        temp2.add(new SubjectItem("03000000000000000000000000000007", "历史"));
        temp2.add(new SubjectItem("03000000000000000000000000000006", "地理"));
        temp2.add(new SubjectItem("03000000000000000000000000000008", "生物"));
        temp2.add(new SubjectItem("03000000000000000000000000000010", "教育心理"));
        temp2.add(new SubjectItem("03000000000000000000000000000011", "家庭教育"));

        subjectItemMap.put("高中", temp2);

        // These six items complete the flat list so every id in the stage lists has an entry with
        // an icon: the stage lists hold 5 + 10 + 11 = 26 items, and the flat list has those 26
        // plus the all-subjects entry.
        subjectItemList.add(new SubjectItem("01000000000000000000000000000004", "小学教育心理", R.drawable.icon_xxjyxl));
        subjectItemList.add(new SubjectItem("01000000000000000000000000000005", "小学家庭教育", R.drawable.icon_xxjtjy));
        subjectItemList.add(new SubjectItem("02000000000000000000000000000009", "初中教育心理", R.drawable.icon_czjyxl));
        subjectItemList.add(new SubjectItem("02000000000000000000000000000010", "初中家庭教育", R.drawable.icon_czjtjy));
        subjectItemList.add(new SubjectItem("03000000000000000000000000000010", "高中教育心理", R.drawable.icon_gzjyxl));
        subjectItemList.add(new SubjectItem("03000000000000000000000000000011", "高中家庭教育", R.drawable.icon_gzjtjy));

    }

    /**
     * Returns a fixed invite message as plain text with no HTML markup, unlike getAboutWpl.
     */
    public static String getInviteText() {

        return "有问必答-学科答疑系统可以用语音发短信，挺简单的，推荐你用一下。下载地址：http://download.example/m/app.apk  ,记得安装完以后加我哦！";
    }

    /**
     * 关于有问必答的介绍文本
     */
    public static String getAboutWpl() {
        // The text is HTML: a double <br /> separates the feature paragraphs and a single <br />
        // separates the lines of the closing reminder, so it must go through an HTML parser to
        // show line breaks rather than literal tags.
        StringBuilder sb = new StringBuilder();

        sb.append("有问必答-学科答疑系统提供：向名优教师提问、向学霸提问、抢答、答疑、聊天、我的五大主要功能。");

        sb.append("<br /><br />");
        sb.append("向名优教师提问：后台有名优教师在线为你解答学习中的难疑问题！");

        sb.append("<br /><br />");
        sb.append("向学霸提问：会有知道感兴趣的同学来抢答你的疑问。");

        sb.append("<br /><br />");
        sb.append("问作业：用户可以向名优教师提问，通过拍照、选择本地图片、输入文字的方式，选择学段科目问作业。");

        sb.append("<br /><br />");
        sb.append("抢答：用户可以下滑刷新抢答列表，系统加载最新问题，点击抢答，和提问者建立会话。");
        sb.append("<br /><br />");
        sb.append("答疑：提出的问题和回答的问题都在答疑列表中。会话中可以对图片涂鸦编辑。");

        sb.append("<br /><br />");
        sb.append("聊天：支持和好友一对一聊天，可以添加多个好友群组聊天。");

        sb.append("<br /><br />");
        sb.append("我的：包括个人信息、通讯录、关于有问必答。");
        sb.append("<br /><br />");
        sb.append("温馨提醒：");
        sb.append("<br />");
        sb.append("还可以建立会话后添加对方为好友。");
        sb.append("<br />");
        sb.append("我们支持你单独对好友提问哟！");
        sb.append("<br />");
        sb.append("投诉？建议？疑问？欢迎拨打客服电话：400-000-0000");

        return sb.toString();
    }

    /**
     * Returns the live static list, not a copy, so a caller that sorts or edits it changes it for
     * every later caller.
     */
    public static List<SubjectItem> getSubjectItemList() {
        return subjectItemList;
    }

    public static Map<String, List<SubjectItem>> getSubjectItemMap() {
        return subjectItemMap;
    }

}
