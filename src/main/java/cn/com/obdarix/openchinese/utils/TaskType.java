package cn.com.obdarix.openchinese.utils;

/**
 * Each constant names one kind of task. The order of the constants sets ordinal(), and the names
 * set name() and valueOf(). Inserting, reordering or renaming constants therefore changes any
 * value that is stored, compared or switched on by those. New kinds are safest added at the end,
 * keeping existing names unchanged.
 */
public enum  TaskType  {
    Meos_Ex,

    Get_User_Block_Info, // 获得用户阻挡列表
    Add_User_Action_Count, // 添加用户行为计数
    Update_User_Sex,  // 修改用户性别
    Update_User_Address, //  修改用户地址
    Update_User_Email,  //修改用户邮件地址
    Update_User_PhoneNumber, //修改用户电话号码
    Update_User_Introduce,  //修改用户个人说明
    Update_User_NickName, //修改用户昵称
    Get_User_Score_List,  // 获得用户积分列表
    Add_User_Visit_Record,  //  添加用户查看记录
    Add_User_Score,  // 添加用户得分

    Handle_Friend_Relation, // 处理用户的好友关系
    Delete_Friend_Request, //  删除用户好友请求
    Add_Friend_Request,  //  添加好友请求
    Get_Friend_Deital_By_UserID,  //  通过用户ID获得用户的详细信息
    Get_Friend_By_Name,   // 通过名字查找好友
    Get_Friend_By_Condition,  // 获得满足特定条件的好友
    Get_Friend_List,  // 获得好友的列表
    Get_Friend_EducationNotice_Detail,  // 获得好友的教育公告详情
    Get_Friend_EducationNotice,  // 获取好友的教育公告
    Get_Friend_MyFavorite,
    Save_Friend_Detail,  //  存储好友的细节
    Get_Friend_Detail,  //  获得好友的详细信息
    Get_Friend_HomePage,  // 获得用户的主页信息

    Ob_Check_Version,  //  检查版本
    Ob_Auto_Check_Version,  // 自动检测版本

    User_Login,  //  用户登录
    User_Regist,

    Get_Course_List,   // 获得用户的课程列表
    Get_Pub_Course_List,  // 获得公开的课程列表
    Get_Course_Video_List,  //  获得课程视频列表
    Get_Course_DocList,
    Get_Course_Doc_PDF_List,

    Get_Course_Notice_List,
    Get_Course_Notice_PDF_List,

    Get_Course_Exam_Task_List,

    Set_Courseware_Study_Status, // 设置用户课程学习的状态
    Set_Courseware_Study_Point,
    Get_Course_Exam_Task_Item,   // 获得课程的考试任务项
    Save_UnFinish_Exam_Task_Result,   // 保存课程考试任务的结果
    Submit_Objective_Exam_Result,   //  提交课程客观考试任务的结果
    Get_Course_Exam_Task_ByID,    //  依据ID获得课程考试任务
    Submit_User_Feedback,
    Add_Course_Click_Time,
    Add_Course_Total_Time,

    Get_Obs_Login,

    Get_Theme_List,//全部课程列表
    Get_NOTCategory_Theme_List,//通过课程分类ID找课程不包含某个分类
    Get_Theme_Category,//课程分类列表
    Get_Theme_Class,//课程子分类列表
    Get_Theme_Detail_By_Theme_Id,//课程详情信息
    Get_Speak_List_By_Theme_Id,//语论列表
    Add_Attention_Of_Theme,//关注某个课程
    Cancel_Attention_Of_Theme,//取消关注某个课程
    Add_Speak_Content,//增加课程话题
    Get_Speak_Detail_By_Speak_Id,//话题详细信息
    Get_Review_List_By_Speak_Id,//语论详情回复列表
    Delete_Speak_By_SpeakId,//删除某条语论
    Delete_Review_By_ReviewId,//删除某条回复
    Add_Support_Speak,//点赞某条语论
    Add_Favorite_Speak,//收藏某条语论
    Delete_Favorite_Speak,//取消收藏某条语论
    Add_Review_Of_Speak,//增加话题回复
    Add_RevertOfReview,//回复课程话题的回复
    
    Get_Theme_Author_Detail,//语论作者信息
    Get_Theme_list_By_Author,//按作者查找语论
    Get_Theme_list_By_User,//获取用户关注的课程列表
    Get_Speak_List_By_User,//获取用户话题列表
    Get_Comment_List_By_User,//获取用户回复列表
    Get_Favor_List_By_User,//获取用户赞列表
    Get_User_No_Speakinfo,
    Edit_Speak_Content,
    Edit_Comment_Content,
    Get_Recommend_Course_List,
    Get_Vod_Course_List;
}
