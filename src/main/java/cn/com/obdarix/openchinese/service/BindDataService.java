/*
 * Runs as a locally bound Android service that turns each screen's request into a parameter map
 * and hands it to a new background thread, so every public wrapper returns at once with null. Each
 * wrapper fills a HashMap with request fields, often adding the signed-in user's userId,
 * userBaseID or token from OBMainApp.currentUser, then calls one of four dispatchers. The three
 * SOAP dispatchers resolve a method name and namespace through Configuration, choose an endpoint
 * (login, course, group or personal) and may attach a credential header built from configured
 * pairs and device fields. The HTTP dispatcher resolves a URL by resource id and adds a token
 * header. onCreate gives Configuration the app's resources before any client can bind, and most
 * wrappers need a user to be logged in.
 */
package cn.com.obdarix.openchinese.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import cn.com.obdarix.openchinese.OBMainApp;
import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.course.GetVodCourseListResponse;
import cn.com.obdarix.openchinese.dataresponse.BusinessResponse;
import cn.com.obdarix.openchinese.dataresponse.CommentListByUserResponse;
import cn.com.obdarix.openchinese.dataresponse.FavorListByUserResponse;
import cn.com.obdarix.openchinese.dataresponse.GetCourseDocListResponse;
import cn.com.obdarix.openchinese.dataresponse.GetCourseExamTaskByIDResponse;
import cn.com.obdarix.openchinese.dataresponse.GetCourseExamTaskItemResponse;
import cn.com.obdarix.openchinese.dataresponse.GetCourseExamTaskListResponse;
import cn.com.obdarix.openchinese.dataresponse.GetCourseListResponse;
import cn.com.obdarix.openchinese.dataresponse.GetCourseNoticeListResponse;
import cn.com.obdarix.openchinese.dataresponse.GetCourseNoticePdfListResponse;
import cn.com.obdarix.openchinese.dataresponse.GetCourseVideoListResponse;
import cn.com.obdarix.openchinese.dataresponse.GetFriendDetailResponse;
import cn.com.obdarix.openchinese.dataresponse.GetFriendHomePageResponse;
import cn.com.obdarix.openchinese.dataresponse.GetFriendListResponse;
import cn.com.obdarix.openchinese.dataresponse.GetFriendPersonalInfoResponse;
import cn.com.obdarix.openchinese.dataresponse.GetFriendScoreResponse;
import cn.com.obdarix.openchinese.dataresponse.GetPubCourseListResponse;
import cn.com.obdarix.openchinese.dataresponse.GetRecommendCourseListResponse;
import cn.com.obdarix.openchinese.dataresponse.GetUserBlockResponse;
import cn.com.obdarix.openchinese.dataresponse.GetVersionInfoResponse;
import cn.com.obdarix.openchinese.dataresponse.LoginObsResponse;
import cn.com.obdarix.openchinese.dataresponse.LoginResponse;
import cn.com.obdarix.openchinese.dataresponse.NotResultResponse;
import cn.com.obdarix.openchinese.dataresponse.ReigstResponse;
import cn.com.obdarix.openchinese.dataresponse.SaveUnFinishExamTaskResultResponse;
import cn.com.obdarix.openchinese.dataresponse.SetCoursewareStudyStatusResponse;
import cn.com.obdarix.openchinese.dataresponse.SubmitObjectiveExamResultResponse;
import cn.com.obdarix.openchinese.dataresponse.SummitComputeTotalPointResponse;
import cn.com.obdarix.openchinese.dataresponse.ThemeAddCommentResponse;
import cn.com.obdarix.openchinese.dataresponse.ThemeAddSpeakResponse;
import cn.com.obdarix.openchinese.dataresponse.ThemeAuthorDetailResponse;
import cn.com.obdarix.openchinese.dataresponse.ThemeCategoryListResponse;
import cn.com.obdarix.openchinese.dataresponse.ThemeClassResponse;
import cn.com.obdarix.openchinese.dataresponse.ThemeDetailResponse;
import cn.com.obdarix.openchinese.dataresponse.ThemeListResponse;
import cn.com.obdarix.openchinese.dataresponse.ThemeReviewListResponse;
import cn.com.obdarix.openchinese.dataresponse.ThemeSpeakDetailResponse;
import cn.com.obdarix.openchinese.dataresponse.ThemeSpeakListByUserIDResponse;
import cn.com.obdarix.openchinese.dataresponse.ThemeSpeakListResponse;
import cn.com.obdarix.openchinese.dataresponse.ThemeTrueOrFalseResponse;
import cn.com.obdarix.openchinese.dataresponse.ThemeUserNoSpeakInfoResponse;
import cn.com.obdarix.openchinese.utils.Configuration;
import cn.com.obdarix.openchinese.utils.OBUtil;
import cn.com.obdarix.openchinese.utils.TaskType;

import java.util.HashMap;

/**
 * Clients bind, get this instance through LocalBinder and call wrapper methods directly; no
 * request state is kept between calls, since each call builds its own map, task and thread.
 */
public class BindDataService extends Service {

	/**
	 * 提供给Activity使用的iBinder对象，iBinder实例用来返回Service对象给UI
	 */
	private final IBinder mBinder = new LocalBinder();  
	
	/**
	 * Learning Service Client
	 */
	protected LearnbarServiceApi sdkClient = null;
	  
	/**  
	 * 本地Binder，本地服务调用使用
	 */  
	public class LocalBinder extends Binder {  
		
	    /**  
	     * 获取BindDataService的实例
	     */
	    public BindDataService getService() {  
	        // Returns the outer service instance, so callers hold a plain Java reference and
	        // invoke wrappers without any IPC marshalling.
	        return BindDataService.this;  
	    }  
	}  

	@Override
	public IBinder onBind(Intent intent) {
		// Every bind request receives the same binder, whatever action or extras its intent
		// carries.
		return mBinder;
	}
	
	/**
	 * service的构造函数
	 */
	public BindDataService() {
		super();
		// The client is created when the system instantiates the service, which happens before
		// onCreate and before any binding.
		this.sdkClient = new LearnbarServiceApi();
		Log.d("open.learningbar.sdk", "BindDataService new service contruct...");
	}
	
	/**
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("open.learningbar.sdk", "BindDataService onCreate...");
		// Dispatchers look up namespaces, method names and URLs through Configuration, so its
		// resources must be set before any wrapper runs; doing it in onCreate guarantees this,
		// because onCreate completes before onBind.
		Configuration.setResources(getResources());
	}
	
	/**
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override  
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Starting the service does no work of its own; requests arrive only through wrapper calls
		// on the bound instance.
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * SOAP dispatcher for login and course methods: resolves the method name from the resource id,
	 * picks the endpoint by that name, builds the optional credential header, then delegates to
	 * the string-based overload that starts the thread.
	 */
	public BusinessResponse asyncExcuteTask(Class<? extends Context> intentAction,
			TaskType taskType, int soapMethodUrl,Class<? extends BusinessResponse> responseClass,HashMap<String, String> paramsMap) {
		String soapNameSapce=Configuration.getSoapNameSapce();
		String soapMethod=Configuration.getProperty(soapMethodUrl);
		// If the resource id resolves to null, soapUrl stays empty and the task is still started
		// with an empty URL and a null method.
		String soapUrl="";
		if(soapMethod !=null){
			// 登录、用户行为统计、反馈、版本检查和注册走登录地址，其余走课程地址
			if(soapMethod.equals(OBUtil.getString(this,R.string.learningbar_sdk_method_User_Login))
					|| soapMethod.equals(OBUtil.getString(this,R.string.learningbar_sdk_method_addUserActionCount))
					|| soapMethod.equals(OBUtil.getString(this,R.string.learningbar_sdk_method_SubmitUserFeedback))
					|| soapMethod.equals(OBUtil.getString(this,R.string.learningbar_sdk_method_GetOBVersionInfo))
					|| soapMethod.equals(OBUtil.getString(this,R.string.learningbar_sdk_method_User_Register))){
				// Example: AddUserFeedback passes learningbar_sdk_method_SubmitUserFeedback; when
				// its resolved name equals the third string tested above, the request goes to the
				// login URL, whereas getCourseList matches none of the five and falls through to
				// the course URL.
				soapUrl=Configuration.getLoginUrl();
			}else{
				soapUrl=Configuration.getCourseUrl();
			}
		}
		// The header name comes from configuration for every call, so one setting switches the
		// header on or off for all SOAP requests at once.
		String soapHeaderName=Configuration.getDefaultSoapHeader();
		HashMap<String, String> soapHeaderItem=null;
		// Only the exact name CredentialSoapHeader gets a header item map; for any other name the
		// name is still passed on but with a null item map.
		if(soapHeaderName !=null && soapHeaderName.equals("CredentialSoapHeader")){
			soapHeaderItem=defaultSoapHeaderValue(paramsMap);
		}
		// Delegates to the overload that spawns the thread; its null result is passed straight
		// back.
		return asyncExcuteTask(intentAction, taskType,soapUrl,responseClass,soapMethod,
				soapNameSapce,soapHeaderName,soapHeaderItem,paramsMap);
	}
	
	
	/**
	 * HTTP dispatcher: resolves the URL by resource id, builds the header map from the current
	 * session and runs an HttpTask on a new thread. The header map actually sent is the one from
	 * initHeaderPara.
	 */
	public BusinessResponse asyncExcuteHttpTask(Class<? extends Context> intentAction,
			TaskType taskType, Class<? extends BusinessResponse> responseClass,
			int httpUrl, HashMap<String, String> headerPara,HashMap<String, String> paramsMap) {
		String requestUrl = Configuration.getHttpUrl(httpUrl);
		HashMap<String, String> map = initHeaderPara();
		// The task receives the service as its Context, the requesting class and the task type
		// along with the URL, headers and body; paramsMap may be null, as getRecommendCourseList
		// and getVodCourseList() pass.
		HttpTask mTask = new HttpTask(this, intentAction, taskType, responseClass,requestUrl,map, paramsMap, 2);
	    // Each request gets its own new thread with no pool or queue, so concurrent calls run in
	    // parallel and may complete in any order.
	    Thread taskR = new Thread(mTask);
	    // Putting the task type in the thread name makes each request identifiable in thread
	    // listings.
	    taskR.setName("service thread" + taskType);
	    taskR.start();
	    // Always null: the response does not exist yet when this returns, so the casts in the
	    // wrappers only satisfy the declared types and callers must not treat the return value as
	    // the result.
	    return null;
	}
	
	/**
	 * 获取请求头需要的参数值
	 */
	private HashMap<String, String> initHeaderPara() {
		// A fresh map each call, so header values always reflect whoever is signed in at that
		// moment.
		HashMap<String, String> map =new HashMap<String, String>();
			    //加入获取头需要的参数
			if(OBMainApp.currentUser != null){
				map.put("token",OBMainApp.currentUser.token);
			}
		return map;
	}
	
	/**
	 * Group SOAP dispatcher: same header handling as the main dispatcher but no endpoint choice,
	 * so every method goes to the group URL under the group namespace; used by the class-tab and
	 * theme-list calls.
	 */
	public BusinessResponse asyncExcuteTaskGroup(Class<? extends Context> intentAction,
			TaskType taskType, int soapMethodUrl,Class<? extends BusinessResponse> responseClass,HashMap<String, String> paramsMap) {
		String soapNameSapce=Configuration.getSoapNameGroupSapce();
		String soapMethod=Configuration.getProperty(soapMethodUrl);
		String soapUrl=Configuration.getGroupUrl();
		String soapHeaderName=Configuration.getDefaultSoapHeader();
		HashMap<String, String> soapHeaderItem=null;
		// The same rule as the main dispatcher: the credential header is built only for the
		// CredentialSoapHeader name.
		if(soapHeaderName !=null && soapHeaderName.equals("CredentialSoapHeader")){
			soapHeaderItem=defaultSoapHeaderValue(paramsMap);
		}
		return asyncExcuteTask(intentAction, taskType,soapUrl,responseClass,soapMethod,
				soapNameSapce,soapHeaderName,soapHeaderItem,paramsMap);
	}
	
	/**
	 * Personal SOAP dispatcher: every method goes to the personal URL under the friend namespace;
	 * used for education notices and the same-specialty friend search.
	 */
	public BusinessResponse asyncExcuteTaskPersonal(Class<? extends Context> intentAction,
			TaskType taskType, int soapMethodUrl,Class<? extends BusinessResponse> responseClass,HashMap<String, String> paramsMap) {
		String soapNameSapce=Configuration.getSoapNameFriendSapce();
		String soapMethod=Configuration.getProperty(soapMethodUrl);
		String soapUrl=Configuration.getPersonalUrl();
		String soapHeaderName=Configuration.getDefaultSoapHeader();
		HashMap<String, String> soapHeaderItem=null;
		if(soapHeaderName !=null && soapHeaderName.equals("CredentialSoapHeader")){
			soapHeaderItem=defaultSoapHeaderValue(paramsMap);
		}
		// Like the other dispatchers it returns null; the result arrives through the started task.
		return asyncExcuteTask(intentAction, taskType,soapUrl,responseClass,soapMethod,
				soapNameSapce,soapHeaderName,soapHeaderItem,paramsMap);
	}
	
	/**
	 * Builds the credential header: the two configured key/value pairs first, then each device
	 * field copied from paramsMap when present. paramsMap must be non-null, since get is called on
	 * it directly, which is why the version checks pass an empty map rather than null.
	 */
	public HashMap<String, String> defaultSoapHeaderValue(HashMap<String, String> paramsMap){
		HashMap<String, String> soapHeaderContent=new HashMap<String, String>();
		// If both configured keys resolve to the same text, the second put overwrites the first
		// and the header carries one pair.
		soapHeaderContent.put(Configuration.getProperty(R.string.learningbar_sdk_soap_soapheader_key1),
				Configuration.getProperty(R.string.learningbar_sdk_soap_soapheader_value1));
		soapHeaderContent.put(Configuration.getProperty(R.string.learningbar_sdk_soap_soapheader_key2),
				Configuration.getProperty(R.string.learningbar_sdk_soap_soapheader_value2));
		// A key that is missing or maps to null is skipped; keys outside these seven never reach
		// the header. Copied fields also stay in paramsMap, which is passed on to the task
		// unchanged.
		if(paramsMap.get("TerminalType") !=null){
			soapHeaderContent.put("TerminalType",paramsMap.get("TerminalType"));
		}
		if(paramsMap.get("SystemVersion") !=null){
			soapHeaderContent.put("SystemVersion",paramsMap.get("SystemVersion"));
		}
		if(paramsMap.get("Model") !=null){
			soapHeaderContent.put("Model",paramsMap.get("Model"));
		}
		if(paramsMap.get("DeviceID") !=null){
			soapHeaderContent.put("DeviceID",paramsMap.get("DeviceID"));
		}
		if(paramsMap.get("ApplicationVersion") !=null){
			soapHeaderContent.put("ApplicationVersion",paramsMap.get("ApplicationVersion"));
		}
		if(paramsMap.get("PhoneNumber") !=null){
			soapHeaderContent.put("PhoneNumber",paramsMap.get("PhoneNumber"));
		}
		if(paramsMap.get("PhoneScreenSize") !=null){
			soapHeaderContent.put("PhoneScreenSize",paramsMap.get("PhoneScreenSize"));
		}
		// Example: reigst's map holds only username and pass, so its header holds just the two
		// configured pairs and none of the device fields.
		return soapHeaderContent;
	}
	
	/**
	 * Lowest SOAP layer, shared by all three SOAP dispatchers: packs every argument into an
	 * HttpSoapTask and starts it; it does no checks, so an empty URL, a null method or a null
	 * header item map passes straight through.
	 */
	public BusinessResponse asyncExcuteTask(Class<? extends Context> intentAction,
			TaskType taskType,String soapUrl,Class<? extends BusinessResponse> responseClass,
			String soapMethod,String soapNameSapce,String soapHeaderName,
			HashMap<String, String> soapHeaderItem,HashMap<String, String> paramsMap) {
		HttpSoapTask mTask = new HttpSoapTask(this, intentAction, taskType,soapUrl,
				responseClass,soapMethod,soapNameSapce,soapHeaderName,soapHeaderItem,paramsMap);
	    // One new thread per request, as in the HTTP path, so SOAP calls also finish in no fixed
	    // order.
	    Thread taskR = new Thread(mTask);
	    taskR.setName("service thread" + taskType);
	    taskR.start();
	    // Always null, for the same reason as the HTTP dispatcher.
	    return null;
	}
	
	/**
	 * 注册账号
	 * 
	 * @param intentAction
	 * @param username
	 * @param password
	 * @return
	 */
	public ReigstResponse reigst(
            Class<? extends Context> intentAction,
            String username,String password
            ) {
		// Needs no signed-in user; the password travels under the key pass, and because the
		// resolved name is the register method the request goes to the login URL.
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("username", username);
		paras.put("pass", password);
		return (ReigstResponse)asyncExcuteTask(intentAction,TaskType.User_Regist, R.string.learningbar_sdk_method_User_Register,ReigstResponse.class,paras);
	}
	
	/**
	 * 基础登录
	 * 
	 * @param intentAction
	 * @param username
	 * @param password
	 * @param systemType
	 * @param systemVersion
	 * @param deviceID
	 * @param phoneType
	 * @param appVersion
	 * @param phoneNumber
	 * @param screenSize
	 */
	public LoginResponse login(
			Class<? extends Context> intentAction,
			String username, String password, String systemType,
			String systemVersion, String deviceID, String phoneType,
			String appVersion, String phoneNumber, String screenSize) {
		// Sent over HTTP, not SOAP. Only account and pwd go into the body; the device and app
		// values in the signature are not put into the map, and since currentUser may still be
		// null here, initHeaderPara adds no token.
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("account", username);
		paras.put("pwd", password);
		return (LoginResponse) asyncExcuteHttpTask(intentAction,
				TaskType.User_Login, LoginResponse.class,
				R.string.url_user_login, null, paras);
	}

	/**
	 * 获取公共课程列表（不带权限）
	 * 
	 * @param intentAction
	 * @param categoryCode
	 * @param PageIndex
	 * @param PageSize
	 * @return
	 */
	public GetPubCourseListResponse getPubCourseList(
			Class<? extends Context> intentAction, String categoryCode,
			String PageIndex, String PageSize) {
		// Public catalogue: no user identity is added, so it works before login. Paging keys here
		// are lower-camel pageIndex/pageSize, unlike the PageIndex/PageSize keys of the course
		// calls below.
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("categoryCode", categoryCode);
		paras.put("pageIndex", PageIndex);
		paras.put("pageSize", PageSize);
		return (GetPubCourseListResponse) asyncExcuteTask(
				intentAction,
				TaskType.Get_Pub_Course_List,
				R.string.learningbar_sdk_method_GetPublicCourseList,
				GetPubCourseListResponse.class, paras);
	}

	/**
	 * 获取推荐课程列表
	 * 
	 * @param intentAction
	 * @return
	 */
	public GetRecommendCourseListResponse getRecommendCourseList(
			Class<? extends Context> intentAction) {
		// No body parameters: a null map reaches HttpTask, so the user is identified only by the
		// token header when one exists.
		return (GetRecommendCourseListResponse) asyncExcuteHttpTask(
				intentAction, TaskType.Get_Recommend_Course_List,
				GetRecommendCourseListResponse.class,
				R.string.url_get_recommend_course_list, null, null);
	}
	
	
	/**
	 * 获取视频课程列表
	 * @param intentAction
	 * @return
	 */
	public GetVodCourseListResponse getVodCourseList(
			Class<? extends Context> intentAction) {
		// Also sends a null body map; this overload uses a URL resource different from the paged
		// overload below but the same task type.
		return (GetVodCourseListResponse) asyncExcuteHttpTask(
				intentAction, TaskType.Get_Vod_Course_List,
				GetVodCourseListResponse.class, R.string.url_get_vod_course_list , null, null);
	}
	
	/**
	 * 获取视频课程列表
	 * @param intentAction
	 * @param offset
	 * @param count
	 * @return
	 */
	public GetVodCourseListResponse getVodCourseList(
			Class<? extends Context> intentAction,int offset,int count) {
		// The ints are turned into text with String.valueOf, so offset 20 and count 10 go out as
		// "20" and "10". Both overloads report as Get_Vod_Course_List, so a requester cannot tell
		// them apart by task type.
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("offset", String.valueOf(offset));
		paras.put("count", String.valueOf(count));
		return (GetVodCourseListResponse) asyncExcuteHttpTask(
				intentAction, TaskType.Get_Vod_Course_List,
				GetVodCourseListResponse.class, R.string.url_get_vod_course_list2 , null, paras);
	}

	/**
	 * 获取课程列表（带权限）
	 * 
	 * @param intentAction
	 * @param studentCode
	 * @param orderByType
	 * @param orderType
	 * @param PageIndex
	 * @param PageSize
	 * @return
	 */
	public GetCourseListResponse getCourseList(
			Class<? extends Context> intentAction, String studentCode,
			String orderByType, String orderType, String PageIndex,
			String PageSize) {
		HashMap<String, String> paras = new HashMap<String, String>();
		// Precondition: a user must be logged in. currentUser is read through the application
		// instance, so a null currentUser throws NullPointerException here, before any thread
		// starts; the cast also requires the app's Application class to be OBMainApp.
		OBMainApp app = ((OBMainApp) getApplicationContext());
		// Course-side SOAP calls identify the user by userId, while forum and friend HTTP calls
		// use userBaseID; the two fields are not interchangeable.
		paras.put("userID", app.currentUser.userId);
		paras.put("studentCode", studentCode);
		paras.put("orderByType", orderByType);
		paras.put("orderType", orderType);
		paras.put("PageIndex", PageIndex);
		paras.put("PageSize", PageSize);
		// Routed to the course URL because its method name is not one of the five login-side
		// names.
		return (GetCourseListResponse) asyncExcuteTask(
				intentAction,
				TaskType.Get_Course_List,
				R.string.learningbar_sdk_method_GetCourseList,
				GetCourseListResponse.class, paras);
	}

	/**
	 * 根据课程ID获取教学视频列表
	 * 
	 * @param intentAction
	 * @param studentCode
	 * @param courseID
	 * @param orderByType
	 * @param orderType
	 * @param PageIndex
	 * @param PageSize
	 * @return
	 */
	public GetCourseVideoListResponse getCourseVideoList(
			Class<? extends Context> intentAction, String studentCode,
			String courseID, String orderByType, String orderType,
			String PageIndex, String PageSize) {
		// Same six-field layout as getCourseList plus courseID; arguments go in as given, so a
		// null argument becomes a null map entry, which HashMap allows.
		HashMap<String, String> paras = new HashMap<String, String>();
		OBMainApp app = ((OBMainApp) getApplicationContext());
		paras.put("userID", app.currentUser.userId);
		paras.put("studentCode", studentCode);
		paras.put("courseID", courseID);
		paras.put("orderByType", orderByType);
		paras.put("orderType", orderType);
		paras.put("PageIndex", PageIndex);
		paras.put("PageSize", PageSize);
		return (GetCourseVideoListResponse) asyncExcuteTask(
				intentAction,
				TaskType.Get_Course_Video_List,
				R.string.learningbar_sdk_method_GetCourseVideoList,
				GetCourseVideoListResponse.class, paras);
	}

	/**
	 * 根据课程ID获取教学文档材料
	 * 
	 * @param intentAction
	 * @param studentCode
	 * @param courseID
	 * @param orderByType
	 * @param orderType
	 * @param PageIndex
	 * @param PageSize
	 * @return
	 */
	public GetCourseDocListResponse getCourseDocList(
			Class<? extends Context> intentAction, String studentCode,
			String courseID, String orderByType, String orderType,
			String PageIndex, String PageSize) {
		// Identical parameters to getCourseDocPDFList; only the method resource and task type
		// differ, and both parse into GetCourseDocListResponse.
		HashMap<String, String> paras = new HashMap<String, String>();
		OBMainApp app = ((OBMainApp) getApplicationContext());
		paras.put("userID", app.currentUser.userId);
		paras.put("studentCode", studentCode);
		paras.put("courseID", courseID);
		paras.put("orderByType", orderByType);
		paras.put("orderType", orderType);
		paras.put("PageIndex", PageIndex);
		paras.put("PageSize", PageSize);
		return (GetCourseDocListResponse) asyncExcuteTask(
				intentAction, TaskType.Get_Course_DocList,
				R.string.learningbar_sdk_method_GetCourseDocList,
				GetCourseDocListResponse.class, paras);
	}

	/**
	 * 根据课程ID获取PDF文档
	 * 
	 * @param intentAction
	 * @param studentCode
	 * @param courseID
	 * @param orderByType
	 * @param orderType
	 * @param PageIndex
	 * @param PageSize
	 * @return
	 */
	public GetCourseDocListResponse getCourseDocPDFList(
			Class<? extends Context> intentAction, String studentCode,
			String courseID, String orderByType, String orderType,
			String PageIndex, String PageSize) {
		// Shares the response class with getCourseDocList, so a requester distinguishes the two
		// results only by Get_Course_Doc_PDF_List.
		HashMap<String, String> paras = new HashMap<String, String>();
		OBMainApp app = ((OBMainApp) getApplicationContext());
		paras.put("userID", app.currentUser.userId);
		paras.put("studentCode", studentCode);
		paras.put("courseID", courseID);
		paras.put("orderByType", orderByType);
		paras.put("orderType", orderType);
		paras.put("PageIndex", PageIndex);
		paras.put("PageSize", PageSize);
		return (GetCourseDocListResponse) asyncExcuteTask(
				intentAction, TaskType.Get_Course_Doc_PDF_List,
				R.string.learningbar_sdk_method_GetCourseDocPDFList,
				GetCourseDocListResponse.class, paras);
	}

	/**
	 * 根据课程ID获取课程通知列表
	 * 
	 * @param intentAction
	 * @param studentCode
	 * @param courseID
	 * @param orderByType
	 * @param orderType
	 * @param PageIndex
	 * @param PageSize
	 * @return
	 */
	public GetCourseNoticeListResponse getCourseNoticeList(
			Class<? extends Context> intentAction, String studentCode,
			String courseID, String orderByType, String orderType,
			String PageIndex, String PageSize) {
		// Same paged course parameter set; results parse into GetCourseNoticeListResponse, which
		// the education-notice calls further down also use.
		HashMap<String, String> paras = new HashMap<String, String>();
		OBMainApp app = ((OBMainApp) getApplicationContext());
		paras.put("userID", app.currentUser.userId);
		paras.put("studentCode", studentCode);
		paras.put("courseID", courseID);
		paras.put("orderByType", orderByType);
		paras.put("orderType", orderType);
		paras.put("PageIndex", PageIndex);
		paras.put("PageSize", PageSize);
		return (GetCourseNoticeListResponse) asyncExcuteTask(
				intentAction, TaskType.Get_Course_Notice_List,
				R.string.learningbar_sdk_method_GetCourseNoticeList,
				GetCourseNoticeListResponse.class, paras);
	}

	/**
	 * 根据课程ID获取课程通知PDF文档列表
	 * 
	 * @param intentAction
	 * @param studentCode
	 * @param courseID
	 * @param orderByType
	 * @param orderType
	 * @param PageIndex
	 * @param PageSize
	 * @return
	 */
	public GetCourseNoticePdfListResponse getCourseNoticePDFList(
			Class<? extends Context> intentAction, String studentCode,
			String courseID, String orderByType, String orderType,
			String PageIndex, String PageSize) {
		// Same parameters as getCourseNoticeList but a distinct method, task type and response
		// class for the PDF list.
		HashMap<String, String> paras = new HashMap<String, String>();
		OBMainApp app = ((OBMainApp) getApplicationContext());
		paras.put("userID", app.currentUser.userId);
		paras.put("studentCode", studentCode);
		paras.put("courseID", courseID);
		paras.put("orderByType", orderByType);
		paras.put("orderType", orderType);
		paras.put("PageIndex", PageIndex);
		paras.put("PageSize", PageSize);
		return (GetCourseNoticePdfListResponse) asyncExcuteTask(
				intentAction, TaskType.Get_Course_Notice_PDF_List,
				R.string.learningbar_sdk_method_GetCourseNoticePDFList,
				GetCourseNoticePdfListResponse.class, paras);
	}

	/**
	 * 根据课程ID获取考试列表
	 * 
	 * @param intentAction
	 * @param studentCode
	 * @param courseID
	 * @param orderByType
	 * @param orderType
	 * @param PageIndex
	 * @param PageSize
	 * @return
	 */
	public GetCourseExamTaskListResponse getCourseExamTaskList(
			Class<? extends Context> intentAction, String studentCode,
			String courseID, String orderByType, String orderType,
			String PageIndex, String PageSize) {
		// Paged exam list for one course; the same seven keys as the other course list calls.
		HashMap<String, String> paras = new HashMap<String, String>();
		OBMainApp app = ((OBMainApp) getApplicationContext());
		paras.put("userID", app.currentUser.userId);
		paras.put("studentCode", studentCode);
		paras.put("courseID", courseID);
		paras.put("orderByType", orderByType);
		paras.put("orderType", orderType);
		paras.put("PageIndex", PageIndex);
		paras.put("PageSize", PageSize);
		return (GetCourseExamTaskListResponse) asyncExcuteTask(
				intentAction, TaskType.Get_Course_Exam_Task_List,
				R.string.learningbar_sdk_method_GetCourseExamTaskList,
				GetCourseExamTaskListResponse.class, paras);
	}

	/**
	 * 根据课程ID获考试信息
	 * 
	 * @param intentAction
	 * @param studentCode
	 * @param courseID
	 * @param examItemID
	 * @return
	 */
	public GetCourseExamTaskByIDResponse getCourseExamTaskByID(
			Class<? extends Context> intentAction, String studentCode,
			String courseID, String examItemID) {
		// Identifies one exam by examItemID within courseID and carries no paging fields.
		HashMap<String, String> paras = new HashMap<String, String>();
		OBMainApp app = ((OBMainApp) getApplicationContext());
		paras.put("userID", app.currentUser.userId);
		paras.put("studentCode", studentCode);
		paras.put("courseID", courseID);
		paras.put("examItemID", examItemID);
		return (GetCourseExamTaskByIDResponse) asyncExcuteTask(
				intentAction, TaskType.Get_Course_Exam_Task_ByID,
				R.string.learningbar_sdk_method_GetCourseExamTaskByID,
				GetCourseExamTaskByIDResponse.class, paras);
	}

	/**
	 * 设置课件学习状态
	 * 
	 * @param intentAction
	 * @param studentCode
	 * @param courseID
	 * @param coursewareID
	 * @param coursewareType
	 * @return
	 */
	public SetCoursewareStudyStatusResponse setCoursewareStudyStatus(
			Class<? extends Context> intentAction, String studentCode,
			String courseID, String coursewareID, String coursewareType) {
		// coursewareType is sent as plain text; the service does not check it against any known
		// set of values.
		HashMap<String, String> paras = new HashMap<String, String>();
		OBMainApp app = ((OBMainApp) getApplicationContext());
		paras.put("userID", app.currentUser.userId);
		paras.put("studentCode", studentCode);
		paras.put("courseID", courseID);
		paras.put("coursewareID", coursewareID);
		paras.put("coursewareType", coursewareType);
		return (SetCoursewareStudyStatusResponse) asyncExcuteTask(
				intentAction, TaskType.Set_Courseware_Study_Status,
				R.string.learningbar_sdk_method_SetCoursewareStudyStatus,
				SetCoursewareStudyStatusResponse.class, paras);
	}
	
	/**
	 * 根据考试ID获取考试题目
	 * 
	 * @param intentAction
	 * @param studentCode
	 * @param courseID
	 * @param examItemID
	 * @return
	 */
	public GetCourseExamTaskItemResponse getCourseExamTaskItem(
			Class<? extends Context> intentAction, String studentCode,
			String courseID, String examItemID) {
		// Same four fields as getCourseExamTaskByID but a different method and task type, so the
		// exam's header data and its questions come back as separate responses.
		HashMap<String, String> paras = new HashMap<String, String>();
		OBMainApp app = ((OBMainApp) getApplicationContext());
		paras.put("userID", app.currentUser.userId);
		paras.put("studentCode", studentCode);
		paras.put("courseID", courseID);
		paras.put("examItemID", examItemID);
		return (GetCourseExamTaskItemResponse) asyncExcuteTask(
				intentAction, TaskType.Get_Course_Exam_Task_Item,
				R.string.learningbar_sdk_method_GetCourseExamTaskItem,
				GetCourseExamTaskItemResponse.class, paras);
	}

	/**
	 * 暂不完成考试保存
	 * 
	 * @param intentAction
	 * @param studentCode
	 * @param courseID
	 * @param examTaskID
	 * @param AnswerData
	 * @return
	 */
	public SaveUnFinishExamTaskResultResponse saveUnFinishExamTaskResult(
			Class<? extends Context> intentAction, String studentCode,
			String courseID, String examTaskID, String AnswerData) {
		// AnswerData is passed through verbatim, so the caller must already have serialized the
		// answers into the form the server expects.
		HashMap<String, String> paras = new HashMap<String, String>();
		OBMainApp app = ((OBMainApp) getApplicationContext());
		paras.put("userID", app.currentUser.userId);
		paras.put("studentCode", studentCode);
		paras.put("courseID", courseID);
		paras.put("examTaskID", examTaskID);
		paras.put("AnswerData", AnswerData);
		return (SaveUnFinishExamTaskResultResponse) asyncExcuteTask(
				intentAction, TaskType.Save_UnFinish_Exam_Task_Result,
				R.string.learningbar_sdk_method_SaveUnFinishExamTaskResult,
				SaveUnFinishExamTaskResultResponse.class, paras);
	}

	/**
	 * 考试提交保存成绩
	 * 
	 * @param intentAction
	 * @param studentCode
	 * @param courseID
	 * @param examTaskID
	 * @param AnswerData
	 * @param objectiveScore
	 * @param state
	 * @return
	 */
	public SubmitObjectiveExamResultResponse submitObjectiveExamResult(
			Class<? extends Context> intentAction, String studentCode,
			String courseID, String examTaskID, String AnswerData,
			String objectiveScore, String state) {
		// objectiveScore and state travel as strings like every other field; any conversion or
		// checking is left to the caller and the server.
		HashMap<String, String> paras = new HashMap<String, String>();
		OBMainApp app = ((OBMainApp) getApplicationContext());
		paras.put("userID", app.currentUser.userId);
		paras.put("studentCode", studentCode);
		paras.put("courseID", courseID);
		paras.put("examTaskID", examTaskID);
		paras.put("AnswerData", AnswerData);
		paras.put("objectiveScore", objectiveScore);
		paras.put("state", state);
		return (SubmitObjectiveExamResultResponse) asyncExcuteTask(
				intentAction, TaskType.Submit_Objective_Exam_Result,
				R.string.learningbar_sdk_method_SubmitObjectiveExamResult,
				SubmitObjectiveExamResultResponse.class, paras);
	}
	
	/**
	 * Uses capitalized keys (UserID, FeedbackDate), unlike most course calls. Its method is one of
	 * the five login-side names, so it is sent to the login URL.
	 */
	public NotResultResponse AddUserFeedback(
			Class<? extends Context> intentAction, String feedBackContent,
			String userEmail, String submitTime) {
		HashMap<String, String> paras = new HashMap<String, String>();
		OBMainApp app = ((OBMainApp) getApplicationContext());
		paras.put("UserID", app.currentUser.userId);
		paras.put("FeedbackContent", feedBackContent);
		paras.put("UserEmail", userEmail);
		paras.put("FeedbackDate", submitTime);
		return (NotResultResponse) asyncExcuteTask(intentAction,
				TaskType.Submit_User_Feedback,
				R.string.learningbar_sdk_method_SubmitUserFeedback,
				NotResultResponse.class, paras);
	}
	
	public GetVersionInfoResponse GetOBVersionInfo(
			Class<? extends Context> intentAction) {
		// An empty map rather than null, because the credential-header builder calls get on it.
		// The version method is on the login-side list, so it goes to the login URL.
		HashMap<String, String> paras = new HashMap<String, String>();
		return (GetVersionInfoResponse) asyncExcuteTask(
				intentAction,
				TaskType.Ob_Check_Version,
				R.string.learningbar_sdk_method_GetOBVersionInfo,
				GetVersionInfoResponse.class, paras);
	}

	/**
	 * 自动检查Apk更新
	 */
	public GetVersionInfoResponse GetOBAutoVersionInfo(
			Class<? extends Context> intentAction) {
		// Same SOAP method and empty map as GetOBVersionInfo; only the task type differs, which is
		// what separates an automatic check from a manual one in the result.
		HashMap<String, String> paras = new HashMap<String, String>();
		return (GetVersionInfoResponse) asyncExcuteTask(
				intentAction,
				TaskType.Ob_Auto_Check_Version,
				R.string.learningbar_sdk_method_GetOBVersionInfo,
				GetVersionInfoResponse.class, paras);
	}

	public SummitComputeTotalPointResponse AddOBUserCourseClickTime(
			Class<? extends Context> intentAction, String courseId,
			String studentCode, String coursewareid, String loadDate,
			String unLoadDate) {
		// The two timestamps are sent under loadDate and unloadDate exactly as the caller
		// formatted them.
		HashMap<String, String> paras = new HashMap<String, String>();
		OBMainApp app = ((OBMainApp) getApplicationContext());
		paras.put("userID", app.currentUser.userId);
		paras.put("courseID", courseId);
		paras.put("studentCode", studentCode);
		paras.put("coursewareid", coursewareid);
		paras.put("loadDate", loadDate);
		paras.put("unloadDate", unLoadDate);
		return (SummitComputeTotalPointResponse) asyncExcuteTask(
				intentAction,
				TaskType.Add_Course_Click_Time,
				R.string.learningbar_sdk_method_AddCourseClickTime,
				SummitComputeTotalPointResponse.class, paras);
	}

	public SummitComputeTotalPointResponse AddOBUserCourseTotalTime(
			Class<? extends Context> intentAction, String courseId,
			String totalTime) {
		// totalTime is sent as given, with no unit conversion; the response is parsed with the
		// same class as the click-time call.
		HashMap<String, String> paras = new HashMap<String, String>();
		OBMainApp app = ((OBMainApp) getApplicationContext());
		paras.put("userID", app.currentUser.userId);
		paras.put("courseID", courseId);
		paras.put("totalTime", totalTime);
		return (SummitComputeTotalPointResponse) asyncExcuteTask(
				intentAction,
				TaskType.Add_Course_Total_Time,
				R.string.learningbar_sdk_method_AddCourseTotalTime,
				SummitComputeTotalPointResponse.class, paras);
	}

	/**
	 * obs登录
	 * 
	 * @param intentAction
	 * @param userName
	 * @param userPassword
	 * @return
	 */
	public LoginObsResponse getOBSLogin(
			Class<? extends Context> intentAction, String userName,
			String userPassword) {
		// An HTTP call needing no signed-in user. The k and sec entries are fixed values sent with
		// every such login, alongside the user name and password under u and p.
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("k", "2");
		paras.put("sec", "YOUR_OBS_SECRET");
		paras.put("u", userName);
		paras.put("p", userPassword);
		return (LoginObsResponse) asyncExcuteHttpTask(
				intentAction, TaskType.Get_Obs_Login,
				LoginObsResponse.class, R.string.learningbar_sdk_url_getObsLogin,
				 null, paras);
	}
	
	/**
	 * 获取标签的名字(dateType) 学习班，论坛，问答
	 * @param intentAction
	 * @param userID
	 * @param type
	 * @param studentCode
	 * @return
	 */
	public ThemeClassResponse getThemeClass(
            Class<? extends Context> intentAction,
            String userID,
            String type,
            String studentCode
            ) {
		// SOAP calls carry no token header, so the token is put into the body here; the call fails
		// with NullPointerException if no user is signed in. userID comes from the caller, not
		// from currentUser.
		HashMap<String, String> paras = new HashMap<String, String>();
		OBMainApp app = ((OBMainApp) getApplicationContext());
		paras.put("token", app.currentUser.token);
		paras.put("userID", userID);
		paras.put("type", type);
		paras.put("studentCode", studentCode);
		return (ThemeClassResponse)asyncExcuteTaskGroup(intentAction,TaskType.Get_Theme_Class, R.string.learningbar_sdk_method_getThemeClass,ThemeClassResponse.class,paras);
	}
	/**
	 * 获取话题列表（不带权限）
	 * 
	 * @param intentAction
	 * @param app
	 * @param userID
	 * @param weight
	 * @return
	 */
	public ThemeListResponse getNotCategoryThemeList(
            Class<? extends Context> intentAction,
            String app,String userID,String weight
            ) {
		// Reads no session state, so it works before login; the caller's userID is sent under the
		// lower-case key userId.
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("app", app);
		paras.put("userId", userID);
		paras.put("weight", weight);
		return (ThemeListResponse)asyncExcuteHttpTask(intentAction,TaskType.Get_NOTCategory_Theme_List, ThemeListResponse.class, R.string.url_get_theme_list,null,paras);
		}
	
	/**
	 * 获取话题分类列表
	 * @param intentAction
	 * @param app
	 * @return
	 */
	public ThemeCategoryListResponse getThemeCategory(
			Class<? extends Context> intentAction,
			String app) {
			// Only the app value is sent; the header token, if any, is added by the HTTP
			// dispatcher.
			HashMap<String, String> paras = new HashMap<String, String>();
			paras.put("app", app);
			return (ThemeCategoryListResponse)asyncExcuteHttpTask(intentAction,TaskType.Get_Theme_Category, ThemeCategoryListResponse.class, R.string.url_get_theme_category_list,null,paras);
		}
	
	/**
	 * 获取话题列表（带权限）
	 * 
	 * @param intentAction
	 * @param userID
	 * @param userBaseID
	 * @param studentCode
	 * @param orderByField
	 * @param orderType
	 * @param category
	 * @param PageIndex
	 * @param PageSize
	 * @return
	 */
	public ThemeListResponse getThemeList(
			Class<? extends Context> intentAction, String userID,
			String userBaseID,String studentCode, String orderByField,
			String orderType, String category, String PageIndex, String PageSize) {
		HashMap<String, String> paras = new HashMap<String, String>();
		OBMainApp app = ((OBMainApp) getApplicationContext());
		// As with getThemeClass, the token goes into the body because group SOAP requests have no
		// token header.
		paras.put("token", app.currentUser.token);
		paras.put("userID", userID);
		paras.put("userBaseID", userBaseID);
		paras.put("studentCode", studentCode);
		paras.put("orderByField", orderByField);
		paras.put("category", category);
		paras.put("orderType", "2");//全部放2 简单处理
		paras.put("PageIndex", PageIndex);
		paras.put("PageSize", PageSize);
		return (ThemeListResponse) asyncExcuteTaskGroup(
				intentAction, TaskType.Get_Theme_List,
				R.string.learningbar_sdk_method_getThemeList,
				ThemeListResponse.class, paras);
	}
	
	
	/**
	 * 根据话题ID获取对应的话题详细信息 
	 * 
	 * @param intentAction
	 * @param themeID
	 * @return
	 */
	public ThemeDetailResponse getThemeDetailByThemeID(
			Class<? extends Context> intentAction, String themeID) {
		HashMap<String, String> paras = new HashMap<String, String>();
		OBMainApp app = ((OBMainApp) getApplicationContext());
		// Forum HTTP calls name the current user under different keys (user, userId, userBaseID,
		// id) depending on the endpoint; this one uses user.
		paras.put("user", app.currentUser.userBaseID);
		paras.put("id", themeID);
		return (ThemeDetailResponse) asyncExcuteHttpTask(
				intentAction, TaskType.Get_Theme_Detail_By_Theme_Id,
				ThemeDetailResponse.class, R.string.learningbar_sdk_url_getThemeDetailByThemeID,null,paras);
	}
	
	
	/**
	 * 根据话题ID获取对应的话题发言列表 
	 * 
	 * @param intentAction
	 * @param themeID
	 * @param topSpeakID
	 * @param bottomSpeakID
	 * @param orderByField
	 * @param orderType
	 * @param PageIndex
	 * @param PageSize
	 * @return
	 */
	public ThemeSpeakListResponse getSpeakListByThemeID(
			Class<? extends Context> intentAction, String themeID,String topSpeakID, String bottomSpeakID,String orderByField,
			String orderType, String PageIndex, String PageSize) {
		// The list is windowed by id bounds greaterThanId and lessThanId, and ordering is fixed
		// through createTimeOrder rather than taken from orderByField or orderType.
		HashMap<String, String> paras = new HashMap<String, String>();
		OBMainApp app = ((OBMainApp) getApplicationContext());
		paras.put("userId", app.currentUser.userBaseID);
		paras.put("topic", themeID);
		paras.put("createTimeOrder", "2");
		paras.put("pageNumber", PageIndex);
		paras.put("pageSize", PageSize);
		paras.put("greaterThanId", topSpeakID);
		paras.put("lessThanId", bottomSpeakID);
		return (ThemeSpeakListResponse) asyncExcuteHttpTask(
				intentAction, TaskType.Get_Speak_List_By_Theme_Id,
				ThemeSpeakListResponse.class, R.string.learningbar_sdk_url_getSpeakListByThemeID,null,paras);
	}
	
	
	/**
	 * 用户对一个话题进行关注操作 
	 * 
	 * @param intentAction
	 * @param themeID
	 * @return
	 */
	public ThemeTrueOrFalseResponse addAttentionOfTheme(
			Class<? extends Context> intentAction, String themeID) {
		// Follow and unfollow build the same two-field map; only the URL and task type differ.
		HashMap<String, String> paras = new HashMap<String, String>();
		OBMainApp app = ((OBMainApp) getApplicationContext());
		paras.put("userId", app.currentUser.userBaseID);
		paras.put("topicId", themeID);
		return (ThemeTrueOrFalseResponse) asyncExcuteHttpTask(
				intentAction, TaskType.Add_Attention_Of_Theme,
				ThemeTrueOrFalseResponse.class, R.string.learningbar_sdk_url_addAttentionOfTheme,null,paras);
	}
	
	
	/**
	 * 用户对一个话题进行取消关注操作 
	 * 
	 * @param intentAction
	 * @param themeID
	 * @return
	 */
	public ThemeTrueOrFalseResponse cancelAttentionOfTheme(
			Class<? extends Context> intentAction, String themeID) {
		// Mirror of addAttentionOfTheme; the response class is the same true-or-false type.
		HashMap<String, String> paras = new HashMap<String, String>();
		OBMainApp app = ((OBMainApp) getApplicationContext());
		paras.put("userId", app.currentUser.userBaseID);
		paras.put("topicId", themeID);
		return (ThemeTrueOrFalseResponse) asyncExcuteHttpTask(
				intentAction, TaskType.Cancel_Attention_Of_Theme,
				ThemeTrueOrFalseResponse.class, R.string.learningbar_sdk_url_cancelAttentionOfTheme,null,paras);
	}
	
	/**
	 * 用户发表话题追加
	 * 
	 * @param intentAction
	 * @param themeID
	 * @param SpeakContent
	 * @param PID
	 * @param SID
	 * @param IsTranspond
	 * @return
	 */
	public ThemeAddSpeakResponse addSpeakContent(
			Class<? extends Context> intentAction, String themeID,
			String SpeakContent,String PID,
			String SID,String IsTranspond) {
		// Argument-to-key mapping: PID becomes parentSpeakId, SID becomes originalId and
		// IsTranspond becomes isReply.
		HashMap<String, String> paras = new HashMap<String, String>();
		OBMainApp app = ((OBMainApp) getApplicationContext());
		paras.put("userId", app.currentUser.userBaseID);
		paras.put("topicId", themeID);
		paras.put("content", SpeakContent);
		paras.put("parentSpeakId", PID);
		paras.put("originalId", SID);
		paras.put("isReply", IsTranspond);
		return (ThemeAddSpeakResponse) asyncExcuteHttpTask(
				intentAction, TaskType.Add_Speak_Content,
				ThemeAddSpeakResponse.class, R.string.learningbar_sdk_url_addSpeakContent,null,paras);
	}
	
	
	/**
	 * 根据发言ID获取话题发言内容
	 * @param intentAction
	 * @param SpeakID
	 * @return
	 */
	public ThemeSpeakDetailResponse getSpeakDetailBySpeakID(
			Class<? extends Context> intentAction, String SpeakID) {
		// The viewer's userBaseID is sent with the speak id under the key userId.
		HashMap<String, String> paras = new HashMap<String, String>();
		OBMainApp app = ((OBMainApp) getApplicationContext());
		paras.put("userId", app.currentUser.userBaseID);
		paras.put("id", SpeakID);
		return (ThemeSpeakDetailResponse) asyncExcuteHttpTask(
				intentAction, TaskType.Get_Speak_Detail_By_Speak_Id,
				ThemeSpeakDetailResponse.class, R.string.learningbar_sdk_url_getSpeakDetailBySpeakID,null,paras);
	}
	
	
	/**
	 * 根据发言ID获取对应的回复列表
	 * @param intentAction
	 * @param SpeakID
	 * @param topCommentID
	 * @param bottomCommentID
	 * @param orderByField
	 * @param orderType
	 * @param PageIndex
	 * @param PageSize
	 * @return
	 */
	public ThemeReviewListResponse getReviewListBySpeakID(
			Class<? extends Context> intentAction, String SpeakID,String topCommentID, String bottomCommentID,
			String orderByField,String orderType,String PageIndex,String PageSize) {
		// pageNumber is always "1", so PageIndex has no effect; which slice returns depends on the
		// greaterThanId and lessThanId bounds and PageSize.
		HashMap<String, String> paras = new HashMap<String, String>();
		OBMainApp app = ((OBMainApp) getApplicationContext());
		paras.put("userId", app.currentUser.userBaseID);
		paras.put("speak", SpeakID);
		paras.put("createTimeOrder", "2");
		paras.put("pageNumber", "1");
		paras.put("pageSize", PageSize);
		paras.put("greaterThanId", topCommentID);
		paras.put("lessThanId", bottomCommentID);
		return (ThemeReviewListResponse) asyncExcuteHttpTask(
				intentAction, TaskType.Get_Review_List_By_Speak_Id,
				ThemeReviewListResponse.class, R.string.learningbar_sdk_url_getReviewListBySpeakID,null,paras);
	}
	
	
	/**
	 * 根据发言ID删除对应的话题发言
	 * @param intentAction
	 * @param SpeakID
	 * @return
	 */
	public ThemeTrueOrFalseResponse deleteSpeakBySpeakID(
			Class<? extends Context> intentAction, String SpeakID) {
		// Deletions identify the acting user under the key userBaseID, not userId as the list
		// calls do.
		HashMap<String, String> paras = new HashMap<String, String>();
		OBMainApp app = ((OBMainApp) getApplicationContext());
		paras.put("userBaseID", app.currentUser.userBaseID);
		paras.put("id", SpeakID);
		return (ThemeTrueOrFalseResponse) asyncExcuteHttpTask(
				intentAction, TaskType.Delete_Speak_By_SpeakId,
				ThemeTrueOrFalseResponse.class, R.string.learningbar_sdk_url_deleteSpeakBySpeakID,null,paras);
	}
	
	
	/**
	 * 根据话题回复ID删除对应的话题发言的回复
	 * @param intentAction
	 * @param ReviewID
	 * @return
	 */
	public ThemeTrueOrFalseResponse deleteReviewByReviewID(
			Class<? extends Context> intentAction, String ReviewID) {
		// Same shape as deleteSpeakBySpeakID; the id here refers to a reply rather than a speak.
		HashMap<String, String> paras = new HashMap<String, String>();
		OBMainApp app = ((OBMainApp) getApplicationContext());
		paras.put("userBaseID", app.currentUser.userBaseID);
		paras.put("id", ReviewID);
		return (ThemeTrueOrFalseResponse) asyncExcuteHttpTask(
				intentAction, TaskType.Delete_Review_By_ReviewId,
				ThemeTrueOrFalseResponse.class, R.string.learningbar_sdk_url_deleteReviewByReviewID,null,paras);
	}
	
	
	/**
	 * 用户支持回帖
	 * @param intentAction
	 * @param SpeakID
	 * @return
	 */
	public ThemeTrueOrFalseResponse addSupportSpeak(
			Class<? extends Context> intentAction, String SpeakID) {
		// Support, favorite and unfavorite all send the same user and speak pair; only the URL and
		// task type tell them apart.
		HashMap<String, String> paras = new HashMap<String, String>();
		OBMainApp app = ((OBMainApp) getApplicationContext());
		paras.put("user", app.currentUser.userBaseID);
		paras.put("speak", SpeakID);
		return (ThemeTrueOrFalseResponse) asyncExcuteHttpTask(
				intentAction, TaskType.Add_Support_Speak,
				ThemeTrueOrFalseResponse.class, R.string.learningbar_sdk_url_addSupportSpeak,null,paras);
	}
	

	/**
	 * 用户收藏回帖
	 * @param intentAction
	 * @param SpeakID
	 * @return
	 */
	public ThemeTrueOrFalseResponse addFavoriteSpeak(
			Class<? extends Context> intentAction, String SpeakID) {
		// Same user and speak map as addSupportSpeak, sent to the favorite URL.
		HashMap<String, String> paras = new HashMap<String, String>();
		OBMainApp app = ((OBMainApp) getApplicationContext());
		paras.put("user", app.currentUser.userBaseID);
		paras.put("speak", SpeakID);
		return (ThemeTrueOrFalseResponse) asyncExcuteHttpTask(
				intentAction, TaskType.Add_Favorite_Speak,
				ThemeTrueOrFalseResponse.class, R.string.learningbar_sdk_url_addFavoriteSpeak,null,paras);
	}
	
	
	/**
	 * 用户取消收藏回帖
	 * @param intentAction
	 * @param SpeakID
	 * @return
	 */
	public ThemeTrueOrFalseResponse deleteFavoriteSpeak(
			Class<? extends Context> intentAction, String SpeakID) {
		// Reverses addFavoriteSpeak with an identical map sent to a different URL.
		HashMap<String, String> paras = new HashMap<String, String>();
		OBMainApp app = ((OBMainApp) getApplicationContext());
		paras.put("user", app.currentUser.userBaseID);
		paras.put("speak", SpeakID);
		return (ThemeTrueOrFalseResponse) asyncExcuteHttpTask(
				intentAction, TaskType.Delete_Favorite_Speak,
				ThemeTrueOrFalseResponse.class, R.string.learningbar_sdk_url_deleteFavoriteSpeak,null,paras);
	}
	
	
	/**
	 * 用户发表一个回帖一个话题
	 * @param intentAction
	 * @param SpeakID
	 * @param ReviewContent
	 * @return
	 */
	public ThemeAddCommentResponse addReviewOfSpeak(
			Class<? extends Context> intentAction, String SpeakID,
			String ReviewContent) {
		// A top-level reply to a speak: no pid or sid, unlike addRevertOfReview.
		HashMap<String, String> paras = new HashMap<String, String>();
		OBMainApp app = ((OBMainApp) getApplicationContext());
		paras.put("user", app.currentUser.userBaseID);
		paras.put("speak", SpeakID);
		paras.put("content", ReviewContent);
		return (ThemeAddCommentResponse) asyncExcuteHttpTask(
				intentAction, TaskType.Add_Review_Of_Speak,
				ThemeAddCommentResponse.class, R.string.learningbar_sdk_url_addReviewOfSpeak,null,paras);
	}
	
	
	/**
	 * 用户发表一个回帖一个话题的评论
	 * @param intentAction
	 * @param SpeakID
	 * @param PID
	 * @param SID
	 * @param ReviewContent
	 * @return
	 */
	public ThemeAddCommentResponse addRevertOfReview(
			Class<? extends Context> intentAction, String SpeakID,String PID,String SID,
			String ReviewContent) {
		// A reply to a reply: pid and sid locate it within the thread of the given speak.
		HashMap<String, String> paras = new HashMap<String, String>();
		OBMainApp app = ((OBMainApp) getApplicationContext());
		paras.put("user", app.currentUser.userBaseID);
		paras.put("pid", PID);
		paras.put("sid", SID);
		paras.put("speak", SpeakID);
		paras.put("content", ReviewContent);
		return (ThemeAddCommentResponse) asyncExcuteHttpTask(
				intentAction, TaskType.Add_RevertOfReview,
				ThemeAddCommentResponse.class, R.string.learningbar_sdk_url_addRevertOfReview,null,paras);
	}
	
	
	/**
	 * 根据话题追加ID获取对用话题追加的详细信息
	 * @param intentAction
	 * @param ThemeAuthorID
	 * @return
	 */
	public ThemeAuthorDetailResponse getThemeAuthorDetailByThemeAuthorID(
			Class<? extends Context> intentAction, String ThemeAuthorID) {
		// The author id is sent under the capitalized key ThemeAuthorID, next to the viewer's
		// userBaseID.
		HashMap<String, String> paras = new HashMap<String, String>();
		OBMainApp app = ((OBMainApp) getApplicationContext());
		paras.put("userBaseID", app.currentUser.userBaseID);
		paras.put("ThemeAuthorID", ThemeAuthorID);
		return (ThemeAuthorDetailResponse) asyncExcuteHttpTask(
				intentAction, TaskType.Get_Theme_Author_Detail,
				ThemeAuthorDetailResponse.class, R.string.learningbar_sdk_url_getThemeAuthorDetailByThemeAuthorID,null,paras);
	}
	
	
	
	/**
	 * 根据话题追加用户ID，获取对应的话题追加列表 
	 * @param intentAction
	 * @param ThemeAuthorID:话题追加ID
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public ThemeListResponse getThemeListByAuthorID(
			Class<? extends Context> intentAction, String ThemeAuthorID,String pageIndex,String pageSize) {
		// createUser selects whose themes are listed, while userId identifies the signed-in
		// viewer; the order is fixed through createTimeOrder.
		HashMap<String, String> paras = new HashMap<String, String>();
		OBMainApp app = ((OBMainApp) getApplicationContext());
		paras.put("userId", app.currentUser.userBaseID);
		paras.put("createUser", ThemeAuthorID);
		paras.put("createTimeOrder", "2");
		paras.put("pageNumber", pageIndex);
		paras.put("pageSize", pageSize);
		return (ThemeListResponse) asyncExcuteHttpTask(
				intentAction, TaskType.Get_Theme_list_By_Author,
				ThemeListResponse.class, R.string.learningbar_sdk_url_getThemeListByAuthorID,null,paras);
	}
	
	
	/**
	 * 获取用户的个人话题
	 * @param intentAction
	 * @param baseUserID
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public ThemeListResponse getThemeListByUserID(
			Class<? extends Context> intentAction, String baseUserID,String pageIndex,String pageSize) {
		// Needs no signed-in user: the listed user comes entirely from baseUserID.
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("user", baseUserID);
		paras.put("createTimeOrder", "2");
		paras.put("pageNumber", pageIndex);
		paras.put("pageSize", pageSize);
		return (ThemeListResponse) asyncExcuteHttpTask(
				intentAction, TaskType.Get_Theme_list_By_User,
				ThemeListResponse.class, R.string.learningbar_sdk_url_getThemeListByUserID,null,paras);
	}
	
	/**
	 * 根据用户ID，获取与次用户对应的话题发言列表
	 * @param intentAction
	 * @param userId
	 * @param orderByField
	 * @param orderType
	 * @param PageIndex
	 * @param PageSize
	 * @return
	 */
	public ThemeSpeakListByUserIDResponse getSpeakListByUserID(
			Class<? extends Context> intentAction, String userId,String orderByField,String orderType, int PageIndex, int PageSize) {
		// Only userId and the two paging values are sent; for example PageIndex 2 and PageSize 20
		// go out as "2" and "20".
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("userId", userId);
		paras.put("pageNumber", String.valueOf(PageIndex));
		paras.put("pageSize", String.valueOf(PageSize));
		
		return (ThemeSpeakListByUserIDResponse) asyncExcuteHttpTask(
				intentAction, TaskType.Get_Speak_List_By_User,
				ThemeSpeakListByUserIDResponse.class, R.string.learningbar_sdk_url_getSpeakListByThemeID_UserId,null,paras);
	}
	
	
	/**
	 * 获取当前用户的回复列表
	 * @param intentAction
	 * @param orderByField
	 * @param orderType
	 * @param PageIndex
	 * @param PageSize
	 * @return
	 */
	public CommentListByUserResponse getCommentListByUserID(
			Class<? extends Context> intentAction,String orderByField,String orderType,int PageIndex, int PageSize) {
		HashMap<String, String> paras = new HashMap<String, String>();
		OBMainApp app = ((OBMainApp) getApplicationContext());
		// Always lists the signed-in user's own replies; there is no parameter for another user.
		paras.put("userId", app.currentUser.userBaseID);
		paras.put("orderByField", orderByField);
		paras.put("createTimeOrder", "2");
		paras.put("pageNumber", String.valueOf(PageIndex));
		paras.put("pageSize", String.valueOf(PageSize));
		return (CommentListByUserResponse) asyncExcuteHttpTask(
				intentAction, TaskType.Get_Comment_List_By_User,
				CommentListByUserResponse.class, R.string.learningbar_sdk_url_getCommentListByUserID,null,paras);
	}

	
	/**
	 * 获取当前用户的收藏列表
	 * @param intentAction
	 * @param orderByField
	 * @param orderType
	 * @param PageIndex
	 * @param PageSize
	 * @return
	 */
	public FavorListByUserResponse getFavoriteListByUserID(
			Class<? extends Context> intentAction,String orderByField,String orderType, int PageIndex, int PageSize) {
		HashMap<String, String> paras = new HashMap<String, String>();
		OBMainApp app = ((OBMainApp) getApplicationContext());
		// Same layout as getCommentListByUserID, sent to the favorites URL.
		paras.put("userId", app.currentUser.userBaseID);
		paras.put("orderByField", orderByField);
		paras.put("createTimeOrder", "2");
		paras.put("pageNumber", String.valueOf(PageIndex));
		paras.put("pageSize", String.valueOf(PageSize));
		return (FavorListByUserResponse) asyncExcuteHttpTask(
				intentAction, TaskType.Get_Favor_List_By_User,
				FavorListByUserResponse.class, R.string.learningbar_sdk_url_getFavorListByUserID,null,paras);
	}
	
	/**
	 * 获取禁言用户禁言的时间
	 * @param intentAction
	 * @return
	 */
	public ThemeUserNoSpeakInfoResponse getUserNoSpeakInfoByUserID(
			Class<? extends Context> intentAction) {
		HashMap<String, String> paras = new HashMap<String, String>();
		OBMainApp app = ((OBMainApp) getApplicationContext());
		// The current userBaseID is sent under the key id; the response reports the user's
		// speaking ban.
		paras.put("id", app.currentUser.userBaseID);
		return (ThemeUserNoSpeakInfoResponse) asyncExcuteHttpTask(
				intentAction, TaskType.Get_User_No_Speakinfo,
				ThemeUserNoSpeakInfoResponse.class, R.string.learningbar_sdk_url_getUserNoSpeakInfoByUserID,null,paras);
	}
	
	/**
	 * 编辑话题发言
	 * 
	 * @param intentAction
	 * @param speakID
	 * @param speakCotent
	 * @return
	 */
	public ThemeAddSpeakResponse editSpeakContent(
			Class<? extends Context> intentAction, String speakID,
			String speakCotent) {
		HashMap<String, String> paras = new HashMap<String, String>();
		OBMainApp app = ((OBMainApp) getApplicationContext());
		// Editing reuses the add-speak response class, so its result is read like that of a new
		// speak.
		paras.put("user", app.currentUser.userBaseID);
		paras.put("id", speakID);
		paras.put("content", speakCotent);
		return (ThemeAddSpeakResponse) asyncExcuteHttpTask(
				intentAction, TaskType.Edit_Speak_Content,
				ThemeAddSpeakResponse.class, R.string.learningbar_sdk_url_editSpeakContent,null,paras);
	}
	
	
	/**
	 * 评论编辑
	 * 
	 * @param intentAction
	 * @param commentID
	 * @param commentContent
	 * @return
	 */
	public ThemeAddCommentResponse editCommentContent(
			Class<? extends Context> intentAction, String commentID,
			String commentContent) {
		HashMap<String, String> paras = new HashMap<String, String>();
		OBMainApp app = ((OBMainApp) getApplicationContext());
		// Editing a comment reuses ThemeAddCommentResponse, matching the add-comment calls.
		paras.put("user", app.currentUser.userBaseID);
		paras.put("id", commentID);
		paras.put("content", commentContent);
		return (ThemeAddCommentResponse) asyncExcuteHttpTask(
				intentAction, TaskType.Edit_Comment_Content,
				ThemeAddCommentResponse.class, R.string.learningbar_sdk_url_editCommentContent,null,paras);
	}
	
	
	
	/*----------------------朋友显示相关接口--------------------------*/
	/**
	 * 获取个人主页的数据
	 * @param intentAction
	 * @return
	 */
	public GetFriendHomePageResponse getHomePageInfo(
			Class<? extends Context> intentAction) {
		HashMap<String, String> paras = new HashMap<String, String>();
		OBMainApp app = ((OBMainApp) getApplicationContext());
		// Both profile reads send only the current userBaseID and differ by URL and task type.
		paras.put("userBaseID", app.currentUser.userBaseID);
		return (GetFriendHomePageResponse) asyncExcuteHttpTask(
				intentAction, TaskType.Get_Friend_HomePage,
				GetFriendHomePageResponse.class, R.string.learningbar_sdk_url_getHomePageInfo,null,paras);
	}
	
	/**
	 * 获取个人详细信息
	 * @param intentAction
	 * @return
	 */
	public GetFriendPersonalInfoResponse getPersonalDetail(
			Class<? extends Context> intentAction) {
		HashMap<String, String> paras = new HashMap<String, String>();
		OBMainApp app = ((OBMainApp) getApplicationContext());
		// Same single-field map as getHomePageInfo, sent to the personal-detail URL.
		paras.put("userBaseID", app.currentUser.userBaseID);
		return (GetFriendPersonalInfoResponse) asyncExcuteHttpTask(
				intentAction, TaskType.Get_Friend_Detail,
				GetFriendPersonalInfoResponse.class, R.string.learningbar_sdk_url_getPersonalDetail,null,paras);
	}
	
	
	/**
	 * 修改保存个人详细信息
	 * @param intentAction
	 * @param userName
	 * @param userSex
	 * @param userAddress
	 * @param userEmail
	 * @param telePhone
	 * @param userIntroduce
	 * @return
	 */
	public NotResultResponse savePersonalDetail(
			Class<? extends Context> intentAction,String userName,String userSex,
			String userAddress,String userEmail,String telePhone,String userIntroduce) {
		HashMap<String, String> paras = new HashMap<String, String>();
		OBMainApp app = ((OBMainApp) getApplicationContext());
		// The address is sent under UserLocal and the phone under UserPhoneNumber; the
		// single-field update methods below reuse these same keys.
		paras.put("userBaseID", app.currentUser.userBaseID);
		paras.put("UserName", userName);
		paras.put("UserSex", userSex);
		paras.put("UserLocal", userAddress);
		paras.put("UserEmail", userEmail);
		paras.put("UserPhoneNumber", telePhone);
		paras.put("UserIntroduce", userIntroduce);
		return (NotResultResponse) asyncExcuteHttpTask(
				intentAction, TaskType.Save_Friend_Detail,
				NotResultResponse.class, R.string.learningbar_sdk_url_savePersonalDetail,null,paras);
	}
	
	
	/**
	 * 用户上传头像
	 * @param intentAction
	 * @param userID
	 * @param uploadFile
	 * @param businessID
	 * @return
	 */
	public NotResultResponse updatePersonalPhoto(
			Class<? extends Context> intentAction,String userID,String uploadFile,
			String businessID) {
		HashMap<String, String> paras = new HashMap<String, String>();
		// Only the user id is sent, to the same URL and with the same task type as
		// savePersonalDetail, so its result is indistinguishable from a detail save by task type.
		paras.put("userBaseID", userID);
		return (NotResultResponse) asyncExcuteHttpTask(
				intentAction, TaskType.Save_Friend_Detail,
				NotResultResponse.class, R.string.learningbar_sdk_url_savePersonalDetail,null,paras);
	}
	
	
	/**
	 * 获取个人收藏回复列表
	 * @param intentAction
	 * @param orderByType
	 * @param orderType
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public ThemeSpeakListByUserIDResponse getMyFavoriteSpeakListByUserId(
			Class<? extends Context> intentAction, String orderByType,String orderType,
			String pageIndex,String pageSize) {
		HashMap<String, String> paras = new HashMap<String, String>();
		OBMainApp app = ((OBMainApp) getApplicationContext());
		// Sends orderType and the capitalized paging keys PageIndex and PageSize, unlike the
		// pageNumber/pageSize keys of the other forum lists.
		paras.put("userBaseID", app.currentUser.userBaseID);
		paras.put("orderType", orderType);
		paras.put("PageIndex", pageIndex);
		paras.put("PageSize", pageSize);
		return (ThemeSpeakListByUserIDResponse) asyncExcuteHttpTask(
				intentAction, TaskType.Get_Friend_MyFavorite,
				ThemeSpeakListByUserIDResponse.class, R.string.learningbar_sdk_url_getMyFavoriteSpeakListByUserId,null,paras);
	}
	
	
	/**
	 * 获取用户课程通知列表接口
	 * @param intentAction
	 * @param studentCode
	 * @param orderByType
	 * @param orderType
	 * @param PageIndex
	 * @param PageSize
	 * @return
	 */
	public GetCourseNoticeListResponse getEducationNoticeList(
			Class<? extends Context> intentAction, String studentCode,String orderByType,
			String orderType,String PageIndex,String PageSize) {
		HashMap<String, String> paras = new HashMap<String, String>();
		OBMainApp app = ((OBMainApp) getApplicationContext());
		paras.put("userID", app.currentUser.userId);
		paras.put("studentCode", studentCode);
		paras.put("orderByField", orderByType);
		paras.put("orderType", orderType);
		paras.put("PageIndex", PageIndex);
		paras.put("PageSize", PageSize);
		// The resource is resolved by Configuration.getProperty as a SOAP method name and sent to
		// the personal URL; orderByType is sent under the key orderByField.
		return (GetCourseNoticeListResponse) asyncExcuteTaskPersonal(intentAction,
				TaskType.Get_Friend_EducationNotice,
				R.string.learningbar_sdk_url_getEducationNoticeList,
				GetCourseNoticeListResponse.class, paras);
	}

	
	/**
	 * 获取课程通知详情
	 * @param intentAction
	 * @param studentCode
	 * @param noticeID
	 * @return
	 */
	public GetCourseNoticeListResponse getEducationNoticeItemDetail(
			Class<? extends Context> intentAction, String studentCode,String noticeID) {
		HashMap<String, String> paras = new HashMap<String, String>();
		OBMainApp app = ((OBMainApp) getApplicationContext());
		paras.put("userID", app.currentUser.userId);
		paras.put("studentCode", studentCode);
		paras.put("EducationNoticeID", noticeID);
		// A single notice is parsed with the list response class, so the detail arrives as a
		// one-item list result.
		return (GetCourseNoticeListResponse) asyncExcuteTaskPersonal(intentAction,
				TaskType.Get_Friend_EducationNotice_Detail,
				R.string.learningbar_sdk_url_getEducationNoticeItemDetail,
				GetCourseNoticeListResponse.class, paras);
	}
	
	
	/**
	 * 根据用户的ID获取对应的好友列表
	 * @param intentAction
	 * @param userID
	 * @return
	 */
	public GetFriendListResponse getFriendListByUserId(
			Class<? extends Context> intentAction, String userID) {
		// The user whose friends are listed comes from the caller, so no signed-in user is needed.
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("userBaseID", userID);
		return (GetFriendListResponse) asyncExcuteHttpTask(
				intentAction, TaskType.Get_Friend_List,
				GetFriendListResponse.class, R.string.learningbar_sdk_url_getFriendListByUserId,null,paras);
	}
	
	
	/**
	 * 根据接口参数搜索并获取对应的好友列表
	 * @param intentAction
	 * @param studentCode
	 * @param searchBy
	 * @param orderByType
	 * @param orderType
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	
	public GetFriendListResponse getFriendListBySameSpecicalty(
			Class<? extends Context> intentAction, String studentCode,
			String searchBy,String orderByType,String orderType,String pageIndex,
			String pageSize) {
		HashMap<String, String> paras = new HashMap<String, String>();
		OBMainApp app = ((OBMainApp) getApplicationContext());
		// The token goes into the body because personal SOAP requests have no token header; both
		// application lookups return the same object, so token and userID come from the same user.
		paras.put("token", app.currentUser.token);
		OBMainApp app1 = ((OBMainApp) getApplicationContext());
		paras.put("userID", app1.currentUser.userId);
		paras.put("studentCode", studentCode);
		// The caller's searchBy value is sent under the key userType.
		paras.put("userType", searchBy);
		paras.put("orderByField", orderByType);
		paras.put("orderType", orderType);
		paras.put("pageIndex", pageIndex);
		paras.put("pageSize", pageSize);
		return (GetFriendListResponse) asyncExcuteTaskPersonal(intentAction,
				TaskType.Get_Friend_By_Condition,
				R.string.learningbar_sdk_method_getFriendListBySameSpecicalty,
				GetFriendListResponse.class, paras);
	}
	
	
	/**
	 * 根据用户的昵称搜索好友
	 * @param intentAction
	 * @param userName
	 * @param orderByField
	 * @param createTimeOrder
	 * @param PageIndex
	 * @param PageSize
	 * @return
	 */
	
	public GetFriendListResponse getFriendListByName(
			Class<? extends Context> intentAction, String userName,
			String orderByField,String createTimeOrder,int PageIndex,int PageSize) {
		// Needs no signed-in user; the paging ints are converted with String.valueOf as in the
		// other int-paged calls.
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("userName", userName);
		paras.put("orderByField", orderByField);
		paras.put("createTimeOrder", createTimeOrder);
		paras.put("pageNumber", String.valueOf(PageIndex));
		paras.put("pageSize", String.valueOf(PageSize));
		return (GetFriendListResponse) asyncExcuteHttpTask(
				intentAction, TaskType.Get_Friend_By_Name,
				GetFriendListResponse.class, R.string.learningbar_sdk_url_getFriendListByName,null,paras);
	}
	
	
	/**
	 * 根据当前用户ID和好友ID获取好友的详细信息
	 * @param intentAction
	 * @param friendID
	 * @return
	 */	
	public GetFriendDetailResponse getFriendDetailByUserId(
			Class<? extends Context> intentAction,String friendID) {
		HashMap<String, String> paras = new HashMap<String, String>();
		OBMainApp app = ((OBMainApp) getApplicationContext());
		// Sends the viewer's userBaseID with the friend's id so the details can be read relative
		// to the current user.
		paras.put("userBaseID", app.currentUser.userBaseID);
		paras.put("friendID", friendID);
		return (GetFriendDetailResponse) asyncExcuteHttpTask(
				intentAction, TaskType.Get_Friend_Deital_By_UserID,
				GetFriendDetailResponse.class, R.string.learningbar_sdk_url_getFriendDetailByUserId,null,paras);
	}
	
	
	/**
	 * 添加好友请求信息接口
	 * @param intentAction
	 * @param userID
	 * @param friendID
	 * @param requestInfo
	 * @return
	 */
	public NotResultResponse addFriendRequestInfo(
			Class<? extends Context> intentAction, String userID,String friendID,
			String requestInfo) {
		// Both ids come from the caller, so the request can be made on behalf of any userBaseID
		// passed in.
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("userBaseID", userID);
		paras.put("FriendID", friendID);
		paras.put("MyInfo", requestInfo);
		return (NotResultResponse) asyncExcuteHttpTask(
				intentAction, TaskType.Add_Friend_Request,
				NotResultResponse.class, R.string.learningbar_sdk_url_addFriendRequestInfo,null,paras);
	}
	
	
	/**
	 * 删除好友请求
	 * @param intentAction
	 * @param friendID
	 * @return
	 */
	public NotResultResponse deleteFriendRequestInfo(
			Class<? extends Context> intentAction,String friendID) {
		HashMap<String, String> paras = new HashMap<String, String>();
		OBMainApp app = ((OBMainApp) getApplicationContext());
		// Uses the current user as userBaseID and the other party as FriendID.
		paras.put("userBaseID", app.currentUser.userBaseID);
		paras.put("FriendID", friendID);
		return (NotResultResponse) asyncExcuteHttpTask(
				intentAction, TaskType.Delete_Friend_Request,
				NotResultResponse.class, R.string.learningbar_sdk_url_deleteFriendRequestInfo,null,paras);
	}
	
	/**
	 * 处理好友的请求（当前用户为请求对象）
	 * @param intentAction
	 * @param askFriendID
	 * @param isFriend:是否通过
	 * @return
	 */
	public NotResultResponse setTestFriendRelation(
			Class<? extends Context> intentAction, String askFriendID,
			String isFriend){
		HashMap<String, String> paras = new HashMap<String, String>();
		// Roles are reversed compared with setFriendRelation: the requesting friend goes in as
		// userBaseID and the signed-in user as AskUserID.
		paras.put("userBaseID", askFriendID);
		OBMainApp app = ((OBMainApp) getApplicationContext());
		paras.put("AskUserID", app.currentUser.userBaseID);
		paras.put("IsFriend", isFriend);
		return (NotResultResponse) asyncExcuteHttpTask(
				intentAction, TaskType.Handle_Friend_Relation,
				NotResultResponse.class, R.string.learningbar_sdk_url_setFriendRelation,null,paras);
	}
	
	
	/**
	 * 处理好友关系
	 * @param intentAction
	 * @param userID
	 * @param askFriendID：请求对象
	 * @param isFriend:是否通过
	 * @return
	 */
	public NotResultResponse setFriendRelation(
			Class<? extends Context> intentAction, String userID,String askFriendID,
			String isFriend){
		HashMap<String, String> paras = new HashMap<String, String>();
		// Both ids are supplied by the caller and placed as given; the same URL and task type as
		// setTestFriendRelation.
		paras.put("userBaseID", userID);
		paras.put("AskUserID", askFriendID);
		paras.put("IsFriend", isFriend);
		return (NotResultResponse) asyncExcuteHttpTask(
				intentAction, TaskType.Handle_Friend_Relation,
				NotResultResponse.class, R.string.learningbar_sdk_url_setFriendRelation,null,paras);
	}
	
	
	/**
	 * 增加用户积分
	 * @param intentAction
	 * @param userID
	 * @param scoreType
	 * @param delta
	 * @return
	 */
	public NotResultResponse addPersonalUserScore(
			Class<? extends Context> intentAction, String userID,
			String scoreType, String delta){
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("user", userID);
		paras.put("type", scoreType);
		// delta is sent as text, so a caller adding five points passes "5"; its meaning depends on
		// scoreType.
		paras.put("delta", delta);
		return (NotResultResponse) asyncExcuteHttpTask(
				intentAction, TaskType.Add_User_Score,
				NotResultResponse.class, R.string.learningbar_sdk_url_addPersonalUserScore,null,paras);
	}
	
	/**
	 * 增加访客记录
	 * @param intentAction
	 * @param userID:被访问人的ID
	 * @param visitID:访问人的ID
	 * @return
	 */
	public NotResultResponse addFriendVisitRecord(
			Class<? extends Context> intentAction, String userID,String visitID){
		HashMap<String, String> paras = new HashMap<String, String>();
		OBMainApp app = ((OBMainApp) getApplicationContext());
		// Mapping: the visited user goes under FriendID and the visitor under userBaseID; the
		// token is also placed in the body.
		paras.put("token", app.currentUser.token);
		paras.put("FriendID", userID);
		paras.put("userBaseID", visitID);
		return (NotResultResponse) asyncExcuteHttpTask(
				intentAction, TaskType.Add_User_Visit_Record,
				NotResultResponse.class, R.string.learningbar_sdk_url_addUserVisitRecord,null,paras);
	}
	
	/**
	 * 获取好友的积分列表
	 * @param intentAction
	 * @param userID:人的ID
	 * @return
	 */
	public GetFriendScoreResponse getUserScoreList(
			Class<? extends Context> intentAction, String userID){
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("user", userID);
		OBMainApp app = ((OBMainApp) getApplicationContext());
		// The token is put in the body as well as in the header that initHeaderPara adds.
		paras.put("token", app.currentUser.token);
		return (GetFriendScoreResponse) asyncExcuteHttpTask(
				intentAction, TaskType.Get_User_Score_List,
				GetFriendScoreResponse.class, R.string.learningbar_sdk_url_getUserScoreList,null,paras);
	 }
	
	/**
	 * 修改个人昵称
	 * @param intentAction
	 * @param userBaseID:人的ID
	 * @param userName:人的昵称
	 * @return
	 */
	public NotResultResponse updateUserName(
			Class<? extends Context> intentAction, String userBaseID,String userName){
		HashMap<String, String> paras = new HashMap<String, String>();
		// Each single-field update sends userBaseID plus one field under the same key that
		// savePersonalDetail uses, here UserName.
		paras.put("userBaseID", userBaseID);
		paras.put("UserName", userName);
		return (NotResultResponse) asyncExcuteHttpTask(
				intentAction, TaskType.Update_User_NickName,
				NotResultResponse.class, R.string.learningbar_sdk_url_editUserName,null,paras);
	 }
	
	/**
	 * 修改个人性别
	 * @param intentAction
	 * @param userID:人的ID
	 * @param sex:人的性别
	 * @return
	 */
	public NotResultResponse updateUserSex(
			Class<? extends Context> intentAction, String userID,String sex){
		HashMap<String, String> paras = new HashMap<String, String>();
		// Same pattern with UserSex, under its own task type.
		paras.put("userBaseID", userID);
		paras.put("UserSex", sex);
		return (NotResultResponse) asyncExcuteHttpTask(
				intentAction, TaskType.Update_User_Sex,
				NotResultResponse.class, R.string.learningbar_sdk_url_editUserSex,null,paras);
	 }
	
	/**
	 * 修改个人邮件
	 * @param intentAction
	 * @param userID:人的ID
	 * @param email:邮件
	 * @return
	 */
	public NotResultResponse updateUserEmail(
			Class<? extends Context> intentAction, String userID,String email){
		HashMap<String, String> paras = new HashMap<String, String>();
		// Same pattern with UserEmail.
		paras.put("userBaseID", userID);
		paras.put("UserEmail", email);
		return (NotResultResponse) asyncExcuteHttpTask(
				intentAction, TaskType.Update_User_Email,
				NotResultResponse.class, R.string.learningbar_sdk_url_editUserEmail,null,paras);
	 }
	
	/**
	 * 修改个人地址
	 * @param intentAction
	 * @param userID:人的ID
	 * @param address:地址
	 * @return
	 */
	public NotResultResponse updateUserAddress(
			Class<? extends Context> intentAction, String userID,String address){
		HashMap<String, String> paras = new HashMap<String, String>();
		// Same pattern with UserLocal for the address.
		paras.put("userBaseID", userID);
		paras.put("UserLocal", address);
		return (NotResultResponse) asyncExcuteHttpTask(
				intentAction, TaskType.Update_User_Address,
				NotResultResponse.class, R.string.learningbar_sdk_url_editUserAddress,null,paras);
	 }
	
	/**
	 * 修改个人电话号码
	 * @param intentAction
	 * @param userID:人的ID
	 * @param phoneNumber:电话号码
	 * @return
	 */
	public NotResultResponse updateUserPhoneNumber(
			Class<? extends Context> intentAction, String userID,String phoneNumber){
		HashMap<String, String> paras = new HashMap<String, String>();
		// Same pattern with UserPhoneNumber.
		paras.put("userBaseID", userID);
		paras.put("UserPhoneNumber", phoneNumber);
		return (NotResultResponse) asyncExcuteHttpTask(
				intentAction, TaskType.Update_User_PhoneNumber,
				NotResultResponse.class, R.string.learningbar_sdk_url_editUserPhoneNumber,null,paras);
	 }
	
	/**
	 * 修改个人简介
	 * @param intentAction
	 * @param userID:人的ID
	 * @param introduce:个人简介
	 * @return
	 */
	public NotResultResponse updateUserIntroduce(
			Class<? extends Context> intentAction, String userID,String introduce){
		HashMap<String, String> paras = new HashMap<String, String>();
		// Same pattern with UserIntroduce.
		paras.put("userBaseID", userID);
		paras.put("UserIntroduce", introduce);
		return (NotResultResponse) asyncExcuteHttpTask(
				intentAction, TaskType.Update_User_Introduce,
				NotResultResponse.class, R.string.learningbar_sdk_url_editUserIntroduce,null,paras);
	 }
	
	
	/**
	 * 获取用户的屏蔽对象
	 * @param intentAction
	 * @param userID:人的ID
	 * @param introduce:个人简介
	 * @return
	 */
	public NotResultResponse getUserBlockMessage(
			Class<? extends Context> intentAction, String userID,String introduce){
		HashMap<String, String> paras = new HashMap<String, String>();
		// Shares the URL resource and task type with getUserBlockInfo but sends toUser and
		// UserIntroduce instead of code, status and the time order; the declared return type has
		// no effect, since the value is null.
		paras.put("toUser", userID);
		paras.put("UserIntroduce", introduce);
		return (NotResultResponse) asyncExcuteHttpTask(
				intentAction, TaskType.Get_User_Block_Info,
				GetUserBlockResponse.class, R.string.learningbar_sdk_method_getUserBlockInfo,null,paras);
	 }
	
	
	/**
	 * 统计用户行为次数
	 * @param intentAction
	 * @param userID:人的ID
	 * @param studentCode
	 * @param courseID
	 * @param id:统计对象的id
	 * @param actionType:统计类型标记
	 * @return
	 */
	public NotResultResponse addUserActionCount(
			Class<? extends Context> intentAction, String userID,String studentCode,
			String courseID,String id,String actionType){
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("userID", userID);
		paras.put("studentCode", studentCode);
		paras.put("courseID", courseID);
		paras.put("statisticalObjectID", id);
		paras.put("statisticalType", actionType);
		// SOAP call whose method is on the login-side list, so it is sent to the login URL. The
		// object id and type travel as statisticalObjectID and statisticalType.
		return (NotResultResponse) asyncExcuteTask(
				intentAction, TaskType.Add_User_Action_Count,
				R.string.learningbar_sdk_method_addUserActionCount,NotResultResponse.class,paras);
	}
	
	/**
	 * 获取用户屏蔽信息
	 * @param intentAction
	 * @param userBaseID
	 * @param msgTypeCode
	 * @param msgStatus
	 * @return
	 */
	public GetUserBlockResponse getUserBlockInfo(
			Class<? extends Context> intentAction,String userBaseID,String msgTypeCode,String msgStatus){
		HashMap<String, String> paras = new HashMap<String, String>();
		// Filters the block list by recipient, message type code and status, with postTimeOrder
		// fixed at "2".
		paras.put("toUser", userBaseID);
		paras.put("code", msgTypeCode);
		paras.put("status", msgStatus);
		paras.put("postTimeOrder", "2");
		return (GetUserBlockResponse) asyncExcuteHttpTask(
				intentAction, TaskType.Get_User_Block_Info,
				GetUserBlockResponse.class, R.string.learningbar_sdk_method_getUserBlockInfo,null,paras);
	 
	}
}
