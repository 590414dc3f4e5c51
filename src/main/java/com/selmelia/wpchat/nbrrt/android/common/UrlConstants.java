/*
 * Relative request paths for every server endpoint the app calls: login and registration, question
 * submission and Q&A sessions, teacher details and star ratings, balance and profile changes,
 * verification codes and password recovery, school address-book lookups by department, class,
 * parent or student, phone-contact sync, payment orders and signature checks, avatar upload,
 * likes, and course claims. Each value starts with a slash and has no scheme or host, so a caller
 * must put a base address in front of it before sending a request. The Chinese comment above each
 * constant states the action it serves.
 */
package com.selmelia.wpchat.nbrrt.android.common;

/**
 * Holds only static final String fields and no state or methods, and is declared abstract so it is
 * not instantiated directly. Each field is a compile-time constant, so its literal is copied into
 * calling classes when they compile, and a changed path reaches them only once they are rebuilt.
 * The name prefix does not always match the path: API_QUERYPHASEINFO points under /dyapi/,
 * DYWEB_GET_RECOMMENDTEACHER under /datasync/, and the two CREDIT paths sit at the root and end in
 * .action rather than .htm. Group or route by the value, not the name.
 */
public abstract class UrlConstants {
	// 登录
	public static final String API_LOGIN="/api/login.htm";
	// loginNbrt
	public static final String API_LOGINBYNBRT="/api/login4Nbrt.htm";
	// 注册
	public static final String API_REGISTER="/api/registerUser.htm";
	// 提问
	public static final String API_SUBMITQADRAW="/api/submitQaDraw.htm";

	// 问题解答列表(按照题目ID)
	public static final String API_LOADQUESTIONBYID="/api/loadQuestionById.htm";

	// 根据会话获取问题解答列表
	public static final String API_LOADSESSIONANDQUESTIONS="/api/loadSessionAndQuestions.htm";

	// 根据ID获取会话
	public static final String API_LOADSEESSIONBYID="/api/loadSessionById.htm";

	// 获取个人账户的提问消费记录
	public static final String API_GETQACONSUMERSBYACCOUNTID="/api/getQaConsumesByAccountId.htm";

	// 根据ID得到平台配置信息
	public static final String API_GETSYSTEMCONFIGBYID="/api/getSystemConfigById.htm";

	// 更新备注
	public static final String DYAPI_UPDATEREMARK="/dyapi/updateRemark.htm";

	// 老师推荐列表
	public static final String DYWEB_GET_RECOMMENDTEACHER="/datasync/recommendedTeacher.htm";

	// 提问动态查询
	public static final String DYAPI_LOADQASESSION="/dyapi/loadQaSession.htm";
	// 提问动态删除
	public static final String DYAPI_REMOVEQASESSION="/dyapi/removeQaSession.htm";

	// 提问动态单一查询
	public static final String DYAPI_LOADQASESSIONBYSESSIONID="/dyapi/loadQaSessionBySessionId.htm";

	// 获取老师扩展信息
	public static final String DYAPI_GETQATEACHEREXT="/dyapi/getQaTeacherExt.htm";

	// 老师星级评论
	public static final String DYAPI_COMMENTSTARLEVEL="/dyapi/commentStarLevel.htm";

	// 获取账户余额
	public static final String API_GETPERSONALBALANCE="/api/getPersonalBalance.htm";

	// 获取订购的单位
	public static final String API_GETORDERAGENCYS="/api/getOrderAgencys.htm";

	// 执行修改
	public static final String API_MODIFYUSER="/api/modifyUser.htm";

	// 得到验证码
	public static final String API_GETVERIFYCODEANDINSERTCHACHE="/api/getVerifyCodeAndInsertCache.htm";

	// 搜索用户信息
	public static final String API_SEARCHUSERINFO="/api/searchUserInfo.htm";

	// 记录错误
	public static final String API_RECORDERROR="/api/recordError.htm";

	// 取回密码
	public static final String API_RETRIEVEPASSWORD="/api/retrievePassword.htm";

	// 取回提现密码
	public static final String API_RETRIEVEDRAWPASSWORD="/api/retrieveDrawPassword.htm";

	// 获取所有问题类型
	public static final String API_LOADALLQUESTIONTYPE="/api/getAllQaQuesionType.htm";

	// 根据accountId列表查询账户
	public static final String API_QUERYACCOUNTSBYACCOUNTIDS="/api/queryAccountsByAccountIds.htm";

	// 根据单位ID列表获取单位
	public static final String API_GETAGENCYSBYAGENCYIDS="/api/getAgencysByAgencyIds.htm";

	// 获取当前用户的年限阶段
	public static final String API_QUERYPHASEINFO="/dyapi/queryPhaseInfo.htm";

	// 查询用户消息
	public static final String API_QUERYUSERINFO="/api/queryUserInfo.htm";

	// 老师通讯录获取部门列表
	public static final String BASEADDRESS_GETDEPTLISTBYTEAACCOUNTID="/baseAddress/getDeptListByTeaAccountId.htm";

	// 获取通讯录第一层
	public static final String BASEADDRESS_INTOBASEADDRESSBYENTRY="/baseAddress/intoBaseAddressByEntry.htm";

	// 按名字搜索用户
	public static final String BASEADDRESS_GETUSERLISTBYNAMESEARCH="/baseAddress/getUserListByNameSearch.htm";

	// 根据家长accountId获取家长列表
	public static final String BASEADDRESS_GETPARENTLISTBYPARENTACCOUNTID="/baseAddress/getParentListByParentAccountId.htm";

	// 根据学生accountId获取学生列表
	public static final String BASEADDRESS_GETSTUDENTLISTBYSTUDENTACCOUNTID="/baseAddress/getStudentListByStudentAccountId.htm";

	// 老师通讯录获取班级列表
	public static final String BASEADDRESS_GETCLASSLISTBYTEAACCOUNTID="/baseAddress/getClassListByTeaAccountId.htm";

	// 根据家长accountId获取老师列表
	public static final String BASEADDRESS_GETTEACHERLISTBYPARENTACCOUNTID="/baseAddress/getTeacherListByParentAccountId.htm";

	// 根据学生accountId获取老师列表
	public static final String BASEADDRESS_GETTEACHERLISTBYSTUDENTACCOUNTID="/baseAddress/getTeacherListByStudentAccountId.htm";

	// 根据班级获取学生列表
	public static final String BASEADDRESS_GETSTUDENTLISTBYCLASSID="/baseAddress/getStudentListByClassId.htm";

	// 根据班级获取家长列表
	public static final String BASEADDRESS_GETPARENTLISTBYCLASSID="/baseAddress/getParentListByClassId.htm";

	// 查询单位下的老师列表
	public static final String BASEADDRESS_GETSTAFFLISTBYDEPTID="/baseAddress/getStaffListByDeptId.htm";

	// 根据电话号码获取用户信息和状态
	public static final String PHONEADDRESS_GETFRIENDSTATEBYPHONES="/phoneaddress/getFriendStateByPhones.htm";

	// 根据电话号码获取删除通讯录
	public static final String PHONEADDRESS_REMOVEADDRBYACCOUNTIDANDPHONES="/phoneaddress/removeAddrByAccountIdAndPhones.htm";

	// 根据accountId删除通讯录
	public static final String PHONEADDRESS_REMOVEADDRBYACCOUNTID="/phoneaddress/removeAddrByAccountId.htm";

	// 信息详情
	public static final String INFOMATION_SHOWINFOCONTENT="/web/information/showInfoContent.htm";

	// 创建订单
	public static final String PAY_CREATEORDER="/pay/createOrder.htm";

	// 校验签名
	public static final String PAY_CHECKSIGN="/pay/checkSign.htm";

	// 上传头像
	public static final String API_UPLOADHEADICON="/api/uploadHeadIcon.htm";

	// 点赞数
	public static final String CREDIT_TOTALPOINTFORUSERAP="/totalPointForUserAp.action";

	// 点赞
	public static final String CREDIT_POINTFOROTHERUSERAP="/pointForOtherUserAp.action";

	//获取已经认领得课程
	public static final String DYAPI_GETSELECTEDSUBJECT = "/dyapi/getSelectedSubjects.htm";

	//添加课程认领
	public static final String DYAPI_INSERTSELECTEDSUBJECTS = "/dyapi/insertSelectedSubjects.htm";
	

}
