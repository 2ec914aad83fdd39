/*
 * Keeps two kinds of per-user database rows: a type-1 row per course that tracks live-course
 * listening time, and a type-2 row per course and video that caps counted clicks at ten per
 * calendar day. Every public method reads its row fresh with queryDesirableItem, takes the current
 * time in the Asia/Shanghai zone and writes back with updateCurrentStatus, so the class keeps no
 * state beyond its constants. For type 1, offScreenSavePoint parks elapsed seconds,
 * onCountCoursePoint or startCountCoursePoint return and clear them, perClickUpdate refreshes the
 * last click, and endCourseCountPoint returns seconds counted since the start.
 */
package cn.com.obdarix.openchinese.utils;

import android.util.Log;

import cn.com.obdarix.openchinese.activity_v8.OBLBaseActivity;
import cn.com.obdarix.openchinese.bean.CountScore;
import cn.com.obdarix.openchinese.datastart.OBDataUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class CountCourseScore {

	private final static String TAG = "CountCourseScore";
    /**
     * Calendar fields such as YEAR, DAY_OF_MONTH and HOUR_OF_DAY are read in this zone, so day
     * boundaries for the click cap fall at midnight here, whatever the device zone.
     */
    private static final TimeZone currentTime = TimeZone.getTimeZone("Asia/Shanghai"); // 时区
    private static final Locale currentLocale = new Locale("zh_CN");   // 设置区域
    /**
     * Used only by getStartClickPoint; no time zone is set on it, so it formats in the JVM default
     * zone, not in currentTime.
     */
    private static final SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", currentLocale);
	/**
	 * Row kind passed to every query and update: FIRST_TYPE rows hold listening time and always
	 * use an empty VideoId, SECOND_TYPE rows hold the click counter and are also keyed by VideoId.
	 */
	public static final int FIRST_TYPE = 1;
	public static final int SECOND_TYPE = FIRST_TYPE+1;
	
	/**
	 * 开始计算听课时长
	 * @param DB 数据库
	 * @param actiity 当前页面
	 * @param CourseID 课程ID
	 * @return 息屏期间累计的时长，没有则为0
	 */
	public static int startCountCoursePoint(OBDataUtils DB,OBLBaseActivity actiity,String CourseID){
		CountScore startTime = DB.queryDesirableItem(actiity.getUserID(), actiity.getStudentCode(), CourseID,FIRST_TYPE, "");
		GregorianCalendar currentScore = new GregorianCalendar(currentTime,currentLocale);
		currentScore.setTime(new Date());                              // 当前的固定时间;
		currentScore.getTime();
		
		// A new row gets both StartTime and nearClick set to now, so the 20-minute idle gate and
		// the elapsed-time math in endCourseCountPoint both start from this moment; the method
		// then returns 0.
		if (startTime == null ){  // 用户首次进入直播课，直接新建课程学习表
			Log.d("CountCourseScore","The current course isn't exist");
			CountScore score = new CountScore();
			score.UserId = actiity.getUserID();
			score.StudentCode = actiity.getStudentCode();
			score.CourseCode = CourseID;
			score.CountType = FIRST_TYPE;
			score.TotalCount = 0;
			score.StartTime = currentScore.getTimeInMillis();        // 首次默认值等于当前值   	
			score.nearClick = currentScore.getTimeInMillis();		 // 默认点击
			score.lockScreenTime = 0;								 // 默认是从屏幕默认值开始计算
			DB.insertCountScore(score);
		}else{               // 如果是 直播课中息屏进行续时的开始
			// Both branches clear the lock-screen slot and reset start and click to now; only the
			// return value differs. A negative stored value matches neither branch, leaves the row
			// unchanged and falls through to return 0.
			int totalScore = startTime.lockScreenTime;
			if (totalScore > 0){ 
				// Parked seconds are handed back once; clearing the slot here keeps a second call
				// from returning them again.
				DB.updateCurrentStatus(0, currentScore.getTimeInMillis(), currentScore.getTimeInMillis(), actiity.getUserID(), actiity.getStudentCode(), CourseID,FIRST_TYPE, "");
				return totalScore;		
			}else if (totalScore == 0){
				DB.updateCurrentStatus(0, currentScore.getTimeInMillis(), currentScore.getTimeInMillis(), actiity.getUserID(), actiity.getStudentCode(), CourseID,FIRST_TYPE, "");
				return 0;
			}
		}
		return 0;
	}
	
	/**
	 * 直播课结束进行响应的时长更改和存储设置
	 * @param DB 数据库
	 * @param actiity 当前页面
	 * @param CourseID 课程ID
	 * @return 本次计入的时长（秒），不计入则为0
	 */
	public static int endCourseCountPoint(OBDataUtils DB,OBLBaseActivity actiity,String CourseID){
		GregorianCalendar compareCalendar;     // 比较时间期间存储
		// Returns 0 without touching the row when the row is missing or its lock-screen slot is
		// non-zero, that is while seconds parked by offScreenSavePoint have not been collected.
		CountScore startTime = DB.queryDesirableItem(actiity.getUserID(), actiity.getStudentCode(),CourseID , FIRST_TYPE,"");
		GregorianCalendar currentScore = new GregorianCalendar(currentTime,currentLocale);
		currentScore.setTime(new Date());                              // 当前的固定时间;
		currentScore.getTime();
		if (startTime == null){
			return 0;
		}else if (startTime.lockScreenTime == 0){       // 息屏时直播课时间等于0时
			// 比较最近一次点击，超过20分钟则不计算
			long data = currentScore.getTimeInMillis() - startTime.nearClick;  // 获取当前时间和进行比较差值
			// Idle gate: a last click more than 20 minutes (1,200,000 ms) old means nothing is
			// counted and nothing is written; e.g. last click 10:00 and end 10:21 gives 1,260,000
			// ms and returns 0.
			if (data > 20*60*1000 ){
				return 0;
			}
			// The nested checks below walk year, month, day, hour, minute and second in order, so
			// they reach changeCountScore exactly when now is at or after StartTime to the second;
			// if the clock reads earlier than StartTime no branch matches, nothing is written and
			// 0 is returned.
			compareCalendar = new GregorianCalendar(currentTime,currentLocale);
			compareCalendar.setTime(new Date(startTime.StartTime));
			compareCalendar.getTime();
			
			// 判断当前年份
			if (currentScore.get(Calendar.YEAR) > compareCalendar.get(Calendar.YEAR)){
				return changeCountScore(startTime, currentScore, compareCalendar,DB,actiity,CourseID);
			}	
			// 继续判断当前月份
			if (currentScore.get(Calendar.YEAR) == compareCalendar.get(Calendar.YEAR)){               // 年份一致，继续判断
				if (currentScore.get(Calendar.MONTH) > compareCalendar.get(Calendar.MONTH)){
					return changeCountScore(startTime, currentScore, compareCalendar,DB,actiity,CourseID);
				}
            // 继续判断当前日期
				if (currentScore.get(Calendar.MONTH) == compareCalendar.get(Calendar.MONTH)){
					if (currentScore.get(Calendar.DAY_OF_MONTH) > compareCalendar.get(Calendar.DAY_OF_MONTH)){
						return changeCountScore(startTime, currentScore, compareCalendar,DB,actiity,CourseID);
					}
				// 继续判断当前小时
					if (currentScore.get(Calendar.DAY_OF_MONTH) == compareCalendar.get(Calendar.DAY_OF_MONTH)){
						if (currentScore.get(Calendar.HOUR_OF_DAY) > compareCalendar.get(Calendar.HOUR_OF_DAY)){
							return changeCountScore(startTime, currentScore, compareCalendar,DB,actiity,CourseID);
						}	
					// 继续判断当前分钟
						if (currentScore.get(Calendar.HOUR_OF_DAY) == compareCalendar.get(Calendar.HOUR_OF_DAY )){
							if (currentScore.get(Calendar.MINUTE) > compareCalendar.get(Calendar.MINUTE )){
								return changeCountScore(startTime, currentScore, compareCalendar,DB,actiity,CourseID);
							}
						// 继续判断当前秒
							if (currentScore.get(Calendar.MINUTE) == compareCalendar.get(Calendar.MINUTE )){
								if (currentScore.get(Calendar.SECOND) >= compareCalendar.get(Calendar.SECOND )){
									// Equal seconds also pass, so a call within the start's own
									// second still resets the row and returns 0 through the
									// under-five-minute branch.
									return changeCountScore(startTime, currentScore, compareCalendar,DB,actiity,CourseID);
								}
							}
						}
					}
				}
			}
		}
	    return 0;
	}
	
	/**
	 * 改变之前的数据，对于之前数据重新计算
	 * @param item 数据表单
	 * @param currentScore 当前的时间
	 * @param compareCalendar 比较的时间
	 * @return 不少于5分钟时返回差值（秒），否则为0
	 */
	private static int changeCountScore(CountScore item,GregorianCalendar currentScore,GregorianCalendar compareCalendar,OBDataUtils DB,OBLBaseActivity actiity,String CourseID){
		// Whole seconds between StartTime and now, truncated by the integer division; e.g. start
		// 10:00:00.000 and now 10:07:30.900 give 450,900 ms, so 450 s.
		int differScore = (int) ((currentScore.getTimeInMillis() - compareCalendar.getTimeInMillis())/1000);
		// Both branches restart the session at now with the lock-screen slot cleared, so spans
		// under five minutes are dropped rather than carried over: 450 s is returned, while 180 s
		// yields 0 and is lost.
		if (differScore >= 5*60){
			item.lockScreenTime = 0;
			item.StartTime = currentScore.getTimeInMillis();
			// Start and click are both set to now, so the next idle check and elapsed time are
			// measured from this point.
			DB.updateCurrentStatus(item.lockScreenTime, item.StartTime, item.StartTime, actiity.getUserID(), actiity.getStudentCode(), CourseID, FIRST_TYPE, "");
			return differScore;
		}else{
			item.lockScreenTime = 0;
			item.StartTime = currentScore.getTimeInMillis();
			DB.updateCurrentStatus(item.lockScreenTime, item.StartTime,item.StartTime, actiity.getUserID(), actiity.getStudentCode(), CourseID, FIRST_TYPE, "");
			return  0;
		}
	}
	
	/**
	 * 息屏时保存时长，开始的时间需要更新，以后的计算需要在此时间计算
	 * 能在此处更新数据的，仅仅是在直播课时间为主状况下
	 * @param DB 数据库
	 * @param actiity 当前页面
	 * @param CourseID 课程ID
	 */
	public static void offScreenSavePoint(OBDataUtils DB,OBLBaseActivity actiity,String CourseID){
		GregorianCalendar compareCalendar;
		CountScore startTime = DB.queryDesirableItem(actiity.getUserID(), actiity.getStudentCode(), CourseID, FIRST_TYPE,"");
		GregorianCalendar currentScore = new GregorianCalendar(currentTime,currentLocale);
		currentScore.setTime(new Date());                              // 当前的固定时间;
		currentScore.getTime();
		// Same gates as endCourseCountPoint: a missing row, a non-zero lock-screen slot, a last
		// click older than 20 minutes or a clock behind StartTime all return without writing.
		if ((startTime != null) && (startTime.lockScreenTime == 0)){
			long data = currentScore.getTimeInMillis() - startTime.nearClick;
			if (data > 20*60*1000 ){
				return;
			}
			// Same second-level test that now is at or after StartTime, here leading to
			// offCountScore instead of changeCountScore.
			compareCalendar = new GregorianCalendar(currentTime,currentLocale);
			compareCalendar.setTime(new Date(startTime.StartTime));
			compareCalendar.getTime();
				
				// 判断当前年份
			if (currentScore.get(Calendar.YEAR) > compareCalendar.get(Calendar.YEAR)){
				offCountScore(startTime, currentScore, compareCalendar,DB,actiity,CourseID);
				return ;
			}	
				// 继续判断当前月份
			if (currentScore.get(Calendar.YEAR) == compareCalendar.get(Calendar.YEAR)){               // 年份一致，继续判断
				if (currentScore.get(Calendar.MONTH) > compareCalendar.get(Calendar.MONTH)){
					offCountScore(startTime, currentScore, compareCalendar,DB,actiity,CourseID);
					return ;
				}
			    // 继续判断当前日期
				if (currentScore.get(Calendar.MONTH) == compareCalendar.get(Calendar.MONTH)){
					if (currentScore.get(Calendar.DAY_OF_MONTH) > compareCalendar.get(Calendar.DAY_OF_MONTH)){
						offCountScore(startTime, currentScore, compareCalendar,DB,actiity,CourseID);
						return ;
					}
					// 继续判断当前小时
					if (currentScore.get(Calendar.DAY_OF_MONTH) == compareCalendar.get(Calendar.DAY_OF_MONTH)){
						if (currentScore.get(Calendar.HOUR_OF_DAY) > compareCalendar.get(Calendar.HOUR_OF_DAY)){
							offCountScore(startTime, currentScore, compareCalendar,DB,actiity,CourseID);
							return ;
						}	
						// 继续判断当前分钟
						if (currentScore.get(Calendar.HOUR_OF_DAY) == compareCalendar.get(Calendar.HOUR_OF_DAY )){
							if (currentScore.get(Calendar.MINUTE) > compareCalendar.get(Calendar.MINUTE)){
								offCountScore(startTime, currentScore, compareCalendar,DB,actiity,CourseID);
								return ;
							}
						    // 继续判断当前秒
							if (currentScore.get(Calendar.MINUTE) == compareCalendar.get(Calendar.MINUTE)){
								if (currentScore.get(Calendar.SECOND) >= compareCalendar.get(Calendar.SECOND )){
									offCountScore(startTime, currentScore, compareCalendar,DB,actiity,CourseID);
									return ;
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 更新数据库中的锁屏时间，在跨越时间比较的时候
	 * @param item  数据表单
	 * @param currentScore  当前的时间
	 * @param compareCalendar  比较的时间
	 * @param DB 数据库
	 * @param actiity 当前页面
	 * @param CourseID 课程ID
	 */
	private static void offCountScore(CountScore item,GregorianCalendar currentScore,GregorianCalendar compareCalendar,OBDataUtils DB,OBLBaseActivity actiity,String CourseID){
		int differScore = (int) ((currentScore.getTimeInMillis() - compareCalendar.getTimeInMillis())/1000);
		// At five minutes or more the elapsed seconds go in the first update argument, the slot
		// that startCountCoursePoint and onCountCoursePoint return and clear, with start and click
		// moved to now; e.g. 600 s parked here is what a later onCountCoursePoint returns. Below
		// five minutes that slot is written as 0, discarding the span.
		if (differScore >= 5*60){
			item.StartTime = currentScore.getTimeInMillis();
			DB.updateCurrentStatus(differScore, item.StartTime, item.StartTime, actiity.getUserID(), actiity.getStudentCode(), CourseID,FIRST_TYPE, "");
		}else{
			item.lockScreenTime = 0;
			item.StartTime = currentScore.getTimeInMillis();
			DB.updateCurrentStatus(item.lockScreenTime, item.StartTime,item.StartTime, actiity.getUserID(), actiity.getStudentCode(),CourseID,FIRST_TYPE, "");
		}
	}
	
	/**
	 * 重新开始，仅当屏幕解开锁屏以后
	 * @param DB  数据库
	 * @param actiity  activity传递
	 * @param CourseID  课程ID
	 * @return 息屏期间累计的时长，没有则为0
	 */
	public static int onCountCoursePoint(OBDataUtils DB,OBLBaseActivity actiity,String CourseID){
		// Same effect as startCountCoursePoint on an existing row, but a missing row returns 0
		// without creating one.
		CountScore startTime = DB.queryDesirableItem(actiity.getUserID(), actiity.getStudentCode(), String.valueOf(CourseID), FIRST_TYPE,"");
		GregorianCalendar currentScore = new GregorianCalendar(currentTime,currentLocale);
		currentScore.setTime(new Date());                              // 当前的固定时间;
		currentScore.getTime();
		if (startTime == null){
			return 0;
		}
		
		// A positive parked value is returned once and cleared, with start and click reset to now
		// so counting resumes from the unlock; a negative value skips both branches and leaves the
		// row untouched.
		if (startTime != null && startTime.lockScreenTime > 0){               // 判断当为息屏时息屏时间大于0
			int totalScore = startTime.lockScreenTime;
			DB.updateCurrentStatus(0, currentScore.getTimeInMillis(), currentScore.getTimeInMillis(), actiity.getUserID(), actiity.getStudentCode(), CourseID,FIRST_TYPE, "");
			return totalScore;
		}else if (startTime.lockScreenTime == 0){
			DB.updateCurrentStatus(0, currentScore.getTimeInMillis(), currentScore.getTimeInMillis(), actiity.getUserID(), actiity.getStudentCode(), CourseID,FIRST_TYPE, "");
			return 0;
		}
		return 0;
	}
	
	/**
	 * 每次响应点击事件，一旦判断超过20分钟，则重置开始时间，
	 * 若时间为20分钟以内，则仅更新点击时间
	 * @param DB 数据库
	 * @param actiity 当前页面
	 * @param CourseID 课程ID
	 */
	public static void perClickUpdate(OBDataUtils DB,OBLBaseActivity actiity,String CourseID){
		CountScore startTime = DB.queryDesirableItem(actiity.getUserID(), actiity.getStudentCode(), CourseID, FIRST_TYPE,"");
		if (startTime == null){
		   Log.d("CountCourseScore", "The current value is empty");
		}else {
		   Log.d("CountCourseScore", "The click countScore is ="+startTime.toString());
		   Log.d("CountCourseScore","The current value is=="+startTime.nearClick);
		}
		// The calendar constructor already holds the current time, so no setTime is needed here,
		// unlike in the other methods.
		GregorianCalendar currentScore = new GregorianCalendar(currentTime,currentLocale);
		// A missing row or a nearClick of 0 or less is ignored, so a click before
		// startCountCoursePoint created the row records nothing.
		if ((startTime != null && startTime.nearClick > 0)){
			long data = currentScore.getTimeInMillis() - startTime.nearClick;  // 获取当前时间和进行比较差值
			// More than 20 minutes since the last click starts a new session at now and clears any
			// parked value; e.g. last click 10:00 and a tap at 10:25 give 1,500,000 ms, over
			// 1,200,000.
			if (data > 20*60*1000 ){  // 默认是20分钟之内，若超过20分钟就会 开始时间应该在此点击更新
				DB.updateCurrentStatus(0, currentScore.getTimeInMillis(), currentScore.getTimeInMillis(), actiity.getUserID(), actiity.getStudentCode(), String.valueOf(CourseID) ,FIRST_TYPE, "");	
			}else if(startTime.lockScreenTime > 0){
				// Within 20 minutes only the click time gets now; the start argument is 0 instead
				// of now, and a positive parked value is written back unchanged so it survives
				// until collected.
				DB.updateCurrentStatus(startTime.lockScreenTime, 0, currentScore.getTimeInMillis(), actiity.getUserID(), actiity.getStudentCode(), String.valueOf(CourseID), FIRST_TYPE,"");
			}else{
				DB.updateCurrentStatus(0, 0, currentScore.getTimeInMillis(), actiity.getUserID(), actiity.getStudentCode(), String.valueOf(CourseID),FIRST_TYPE, "");	
			}
		}	
	}
	
	/**
	 * 计算当前每日/课程/视频瞬间点击10次  第二种类型
	 * @param DB 数据库
	 * @param userId 用户ID
	 * @param studentCode 学号
	 * @param CourseCode 课程编号
	 * @param VideoId 视频ID
	 * @return 未达到10次时为true
	 */
	public static Boolean computeClickCount(OBDataUtils DB,String userId,String studentCode,String CourseCode,String VideoId){
		GregorianCalendar compareCalendar;
		// The type-2 row is keyed by user, student code, course and video, so each video keeps its
		// own counter.
		CountScore startTime = DB.queryDesirableItem(userId, studentCode, CourseCode, SECOND_TYPE,VideoId);
		Date startData = new Date();
		if (startTime == null ){  // 第一次启动计算，点击进入
			CountScore score = new CountScore();
			score.UserId = userId;
			score.StudentCode = studentCode;
			score.CourseCode = CourseCode;
			score.CountType = SECOND_TYPE;
			score.TotalCount = 1;
			score.StartTime = startData.getTime();
			score.nearClick = startData.getTime();        // 首次默认值等于当前值   	
			score.lockScreenTime = 0;
			score.VideoId = VideoId;
			DB.insertCountScore(score);
			return true;
		}else if (startTime.TotalCount< 10 || isLaterDay(startTime.StartTime, startData)){		// 首次后直接将其数据予以修改
			
			// Reached while fewer than 10 clicks are counted, or on a later calendar day even at
			// 10 or more; otherwise the final else returns false with no write. So clicks 1 to 10
			// in a day return true and the 11th returns false.
			GregorianCalendar currentScore = new GregorianCalendar(currentTime,currentLocale);
			currentScore.setTime(startData);                              // 当前的固定时间;
			currentScore.getTime();
			
			// A later year, month or day than StartTime resets the counter to 1; the same day at
			// an equal or later time adds one; a clock behind StartTime writes nothing but still
			// returns true.
			compareCalendar = new GregorianCalendar(currentTime,currentLocale);	
			compareCalendar.setTime(new Date(startTime.StartTime));
		    compareCalendar.getTime();
			// 判断当前年份
			if (currentScore.get(Calendar.YEAR) > compareCalendar.get(Calendar.YEAR)){
				changeCountScore(DB,startTime, currentScore,userId,studentCode,CourseCode,VideoId);  //数据库的改变
				return true;
			}	
				// 继续判断当前月份
			if (currentScore.get(Calendar.YEAR) == compareCalendar.get(Calendar.YEAR)){               // 年份一致，继续判断
				if (currentScore.get(Calendar.MONTH) > compareCalendar.get(Calendar.MONTH)){
					changeCountScore(DB,startTime, currentScore,userId,studentCode,CourseCode,VideoId);
					return true;
				}
			    // 继续判断当前日期
				if (currentScore.get(Calendar.MONTH) == compareCalendar.get(Calendar.MONTH)){
					if (currentScore.get(Calendar.DAY_OF_MONTH) > compareCalendar.get(Calendar.DAY_OF_MONTH)){
						changeCountScore(DB,startTime, currentScore,userId,studentCode,CourseCode,VideoId);
						return true;
					}
					// 继续判断当前小时
					if (currentScore.get(Calendar.DAY_OF_MONTH) == compareCalendar.get(Calendar.DAY_OF_MONTH)){
						if (currentScore.get(Calendar.HOUR_OF_DAY) > compareCalendar.get(Calendar.HOUR_OF_DAY)){
							changeCurrentDate(DB, startTime, currentScore,userId,studentCode,CourseCode,VideoId);
							return true;
						}	
						// 继续判断当前分钟
						if (currentScore.get(Calendar.HOUR_OF_DAY) == compareCalendar.get(Calendar.HOUR_OF_DAY )){
							if (currentScore.get(Calendar.MINUTE) > compareCalendar.get(Calendar.MINUTE)){
								changeCurrentDate(DB, startTime, currentScore,userId,studentCode,CourseCode,VideoId);
								return true;
							}
						    // 继续判断当前秒
							if (currentScore.get(Calendar.MINUTE) == compareCalendar.get(Calendar.MINUTE)){
								if (currentScore.get(Calendar.SECOND) >= compareCalendar.get(Calendar.SECOND )){
									changeCurrentDate(DB, startTime, currentScore,userId,studentCode,CourseCode,VideoId);
									return true;
								}
							}
						}
					}
				}
			}
			// Only reached when now is earlier than StartTime; the click is allowed but not
			// counted.
			return true;
		}else {
			return false;
		}
	}
	
	// 当前日期是否晚于开始时间所在的日期
	private static boolean isLaterDay(long startMillis, Date now){
		// Compares calendar days in the Asia/Shanghai zone, ignoring the time of day: 23:59 on one
		// day against 00:01 the next gives true, two times on the same day give false.
		GregorianCalendar start = new GregorianCalendar(currentTime,currentLocale);
		start.setTimeInMillis(startMillis);
		GregorianCalendar current = new GregorianCalendar(currentTime,currentLocale);
		current.setTime(now);
		// Years come first because DAY_OF_YEAR restarts at 1 each year; a start on a year's last
		// day against a now early in the next would otherwise compare a large day number with a
		// small one and return false.
		if (current.get(Calendar.YEAR) != start.get(Calendar.YEAR)){
			return current.get(Calendar.YEAR) > start.get(Calendar.YEAR);
		}
		return current.get(Calendar.DAY_OF_YEAR) > start.get(Calendar.DAY_OF_YEAR);
	}
	
	/**
	 * 改变以前的数据库数据，类型2，点击计数重置为1
	 * @param DB 数据库
	 * @param item 数据表单
	 * @param currentScore 当前的时间
	 * @param userId 用户ID
	 * @param studentCode 学号
	 * @param CourseCode 课程编号
	 * @param VideoId 视频ID
	 */
	private static void changeCountScore(OBDataUtils DB,CountScore item,GregorianCalendar currentScore,String userId,String studentCode,String CourseCode,String VideoId){
			// TotalCount goes in the first update argument, the slot that type-1 calls use for the
			// lock-screen value; start and click both move to now, so later same-day checks
			// compare against this click.
			item.TotalCount = 1;
			item.StartTime = currentScore.getTimeInMillis();
			DB.updateCurrentStatus(item.TotalCount, item.StartTime,item.StartTime, userId, studentCode, CourseCode,SECOND_TYPE, VideoId);
	}
	
	// 同一天内点击计数加1
	private static void changeCurrentDate(OBDataUtils DB,CountScore item,GregorianCalendar currentScore,String userId,String studentCode,String CourseCode,String VideoId){
		// Increments the value read at query time; e.g. TotalCount 9 becomes 10, after which
		// computeClickCount returns false for the rest of that day. StartTime also moves to now,
		// so the day test compares against the latest counted click.
		item.TotalCount = item.TotalCount+1;
		item.StartTime = currentScore.getTimeInMillis();
		DB.updateCurrentStatus(item.TotalCount, item.StartTime,item.StartTime, userId, studentCode, CourseCode,SECOND_TYPE, VideoId);
	}
	
	/**
	 * 返回点击计数的开始时间和当前时间
	 * @param DB 数据库
	 * @param userId 用户ID
	 * @param studentCode 学号
	 * @param CourseCode 课程编号
	 * @param VideoId 视频ID
	 * @return 开始时间和当前时间，无记录或已达10次时均为null
	 */
	public static String[] getStartClickPoint(OBDataUtils DB,String userId,String studentCode,String CourseCode,String VideoId){
		GregorianCalendar compareCalendar;
		// The array itself is never null; callers tell the cases apart by its null elements.
		String[] returnTime = new String[2];
		CountScore startTime = DB.queryDesirableItem(userId, studentCode, CourseCode, SECOND_TYPE,VideoId);
		GregorianCalendar currentScore = new GregorianCalendar(currentTime,currentLocale);
		if (startTime == null ){  // 第一次启动计算，点击进入
			returnTime[0] = null;
			returnTime[1] = null;
			return returnTime;
		}
		// Only the count is checked, not the day, so a row that reached 10 on an earlier day still
		// yields nulls until computeClickCount resets it to 1.
		if (startTime.TotalCount < 10 ){
			currentScore.setTime(new Date());                              // 当前的固定时间;
			currentScore.getTime();
			compareCalendar = new GregorianCalendar(currentTime,currentLocale);
			compareCalendar.setTime(new Date(startTime.StartTime));
		    compareCalendar.getTime();
			// Index 0 is StartTime, the time of the last counted click, and index 1 is now, both
			// as yyyy-MM-dd HH:mm:ss in dataFormat's zone.
			returnTime[0] = dataFormat.format(compareCalendar.getTime());        // 开始时间
			returnTime[1] = dataFormat.format(currentScore.getTime());			 // 进入时间
		}else {
			returnTime[0] = null;
			returnTime[1] = null;
		}	
		return returnTime;
	}
}
