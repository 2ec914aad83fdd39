/*
 * Static helpers for an Android app: resource lookup, date and number formatting, file-name
 * parsing, bitmap decoding and rotation, and turning markup strings into styled text. One group
 * handles emoji markup. A code is wrapped as <em>code</em>, read back out, swapped for an <img>
 * tag whose src is a drawable resource ID, and rendered by formatEmojiFaceText, which parses that
 * ID to load the image. convertToMsg goes the other way, mapping each image span back to a
 * character through OBEmojiManager. For bitmaps, geImageRorateAngle gives the EXIF angle that
 * getBitmapFormRorateAngle applies, and decodeSampledBitmapFromResource runs calculateInSampleSize
 * between a bounds-only decode and a full decode. The two non-static HTML builders are reached
 * through the shared object from getInstance.
 */
package cn.com.obdarix.openchinese.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OBUtil {

    static private final String  TAG = "OBUtil";
    private final static int STRING_FORMAT_MIN_LENGTH = 8;
    static private OBUtil instance = null;


    /**
     * The object is created on the first call and the same one is returned afterwards; only
     * setNewTextContent and setTextStyle need it.
     */
    static public OBUtil getInstance(){
        if (instance==null) {
            instance = new OBUtil();
        }

        return instance;
    }

    /**
     * 从Context中获取String.
     *
     * @param context
     * @param id
     * @return
     */
    public static String getString(Context context, int id) {
        return context.getResources().getString(id);
    }

    /**
     * 从Context中获取String.
     *
     * @param context
     * @param id
     * @return
     */
    public static String getString(Context context, int id, Object... objects) {
        // The extra arguments fill the format placeholders of the string resource.
        return context.getResources().getString(id, objects);
    }

    /**
     * 从Context中获取drawable.
     *
     * @param context
     * @param id
     * @return
     */
    public static Drawable getDrawable(Context context, int id) {
        return context.getResources().getDrawable(id);
    }

    /**
     * getColor
     *
     * @param context
     * @param id
     * @return
     */
    public static int getColor(Context context, int id) {
        return context.getResources().getColor(id);
    }

    /**
     * 将HTML文本转换为纯文本.
     *
     * @param text
     * @return
     */
    public static String getHTMLString(String text){
        // Html.fromHtml parses tags and entities, and toString drops all styling, so only the
        // visible text remains.
        return Html.fromHtml(text).toString();
    }

    /**
     * getDateFormatString
     * @return
     */
    public static String getDateFormatString(Date date) {
        // A new formatter is built on each call, using the device's default locale and time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(date);
    }

    /**
     * getDateFormatHourString
     * @param date
     * @return
     */
    public static String getDateFormatHourString(Date date) {
        // Despite the name, this formats only the date part, for example a full timestamp becomes
        // just year-month-day.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(date);
    }

    /**
     * getSubString
     * @param text
     * @param number
     * @return
     */
    public static String getSubString(String text, int number) {
        // Math.min lets a count longer than the text return the whole text, e.g. ("abc", 10) gives
        // "abc"; a negative count makes substring throw.
        return text.substring(0, Math.min(number, text.length()));
    }

    /**
     * getScreenRect
     * @param activity
     * @return
     */
    public static int[] getScreenRect(Activity activity) {
        WindowManager manager = activity.getWindowManager();
        // Both values are raw pixel sizes of the default display and are returned as {width,
        // height}.
        int sreenW = manager.getDefaultDisplay().getWidth();
        int sreenH = manager.getDefaultDisplay().getHeight();
        return new int[] { sreenW, sreenH };
    }


    /**
     * getFileTypeFromUrl
     * @param url
     * @return file type code
     */
    public static int getFileTypeFromUrl(String url) {
        // The extension is everything after the last dot, compared without case, so "a/b.JPG"
        // gives 10010; with no dot, lastIndexOf is -1 and the whole URL is compared, which falls
        // to 10013.
        String strType = url.substring(url.lastIndexOf(".") + 1);
        if (strType.equalsIgnoreCase("png") || strType.equalsIgnoreCase("jpg")
                || strType.equalsIgnoreCase("jPEG"))
            return 10010;
        else if (strType.equalsIgnoreCase("pdf"))
            return 10011;
        else if (strType.equalsIgnoreCase("gif"))
            return 10012;
        else
            return 10013;
    }


    public static int getFileTypeFromStr(String type) {
        // Same code mapping as getFileTypeFromUrl, applied to an extension that has already been
        // extracted.
        if (type.equalsIgnoreCase("png") || type.equalsIgnoreCase("jpg")
                || type.equalsIgnoreCase("jPEG"))
            return 10010;
        else if (type.equalsIgnoreCase("pdf"))
            return 10011;
        else if (type.equalsIgnoreCase("gif"))
            return 10012;
        else
            return 10013;
    }

    public static String getFileType(String fileUrl){
      String type = fileUrl.substring(fileUrl.lastIndexOf(".")+1);
      return type;
    }

    public static String getFileName(String fileUrl){
       // Takes the last path segment, then cuts at its last dot; the segment must contain a dot,
       // since substring(0, -1) throws.
       String fileAllName = fileUrl.substring(fileUrl.lastIndexOf("/")+1);
       String fileName = fileAllName.substring(0,fileAllName.lastIndexOf("."));
       return fileName;
    }

    public static String getOneDecimal(double d){
    	// The "0.0" pattern always prints exactly one decimal digit, e.g. 3.0 becomes "3.0" and
    	// 2.46 becomes "2.5".
    	DecimalFormat df = new DecimalFormat("0.0");
		return df.format(d);
    }

    /**
     * 格式化题目，将<input .../>替换为带序号的填空线
     * @param question
     * @return
     */
    public static String getFormatQuestion(Context context, String question){
        String splitStr = "<input";
        String endStr = "/>";
    	// Splitting on "<input" leaves each tag's attributes and its "/>" at the start of the
    	// piece that follows it, e.g. "A<input x/>B" splits into "A" and " x/>B".
    	String[] questions = question.split(splitStr);
    	StringBuffer buffer = new StringBuffer();
    	int index = 0;
    	for (int i = 0; i < questions.length; i++) {
    		String part = questions[i];
    		if(part.contains(endStr)){
    			index++;
    			// Drops everything up to and including the first "/>", so " x/>B" keeps "B", which
    			// is appended after the numbered blank text from the resource; index counts the
    			// blanks from 1.
    			int length = part.indexOf(endStr)+endStr.length();
    			String replace = part.substring(length);
                buffer.append(getString(context, R.string.ob_homework_string_Line, index) + replace);
    		}
    		else{
    			buffer.append(questions[i]);

    		}
		}

		return buffer.toString();
    }


    /**
     * 格式化文章内容，去掉其中的<A ...>...</A>链接和<IMG ...>图片标签
     * @param contents
     * @return
     */
    public static String getFormatNoticeContent(String contents){
          String splitStr = "<A";
          String endStr = "/A>";
          // Splitting on "<A" (case-sensitive) leaves each link's attributes, text and closing tag
          // at the start of the next piece.
          String[] questions = contents.split(splitStr);
          StringBuffer buffer = new StringBuffer();
          for (int i = 0; i < questions.length; i++) {
              String part = questions[i];
              if(part.contains(endStr)){
                  // Removes the piece's prefix through the first "/A>", e.g. "x<A href=y>t</A>z"
                  // splits into "x" and " href=y>t</A>z", the second becomes "z", and the result
                  // is "xz".
                  int length = part.indexOf(endStr)+endStr.length();
                  String replace = part.substring(0, length);
                  String content = part.replace(replace, "");
                  buffer.append(content);
              }
              else{
                  buffer.append(questions[i]);
              }
          }

          String contents2 =  buffer.toString();
          // Second pass on the link-free text: each "<IMG" piece loses everything through its
          // first ">", which removes the whole image tag.
          splitStr = "<IMG";
          endStr = ">";
          questions = contents2.split(splitStr);
          buffer = new StringBuffer();
          for (int i = 0; i < questions.length; i++) {
              String part = questions[i];
              if(part.contains(endStr)){
                  int length = part.indexOf(endStr)+endStr.length();
                  String replace = part.substring(0, length);
                  String content = part.replace(replace, "");
                  buffer.append(content);
              }
              else{
                  buffer.append(questions[i]);
              }
          }
       return buffer.toString();
    }


    public static String getFormatNotice(String content){
        // Turns escaped line endings (a backslash, r, a backslash, n) into line breaks.
        String replaceStr = "\\r\\n";
        String result = content.replace(replaceStr, "\n");
        return result;
    }

    public static String getFormatString(String content){
        // The replaced target is the two characters backslash and n, not a real newline, so
        // escaped text becomes a real line break.
        String replaceStr = "\\n";
        String result = content.replace(replaceStr, "\n");
        return result;
    }

    public static String getFormatContent(String content, String value){
        String replaceStr = "\\r\\n";
        // Like getFormatNotice, but the escaped backslash-r-backslash-n sequence is replaced by
        // the caller's value instead of a newline.
        String result = content.replace(replaceStr, value);
        return result;
    }

    /**
     * 文件名格式化去掉.后面的，Abc.pdf => Abc
     * @param fileName
     * @return
     */
    public static String getFormatTitleString(String fileName){
        // Uses the last dot, so "a.b.pdf" gives "a.b"; a name with no dot is returned unchanged.
        int index = fileName.lastIndexOf(".");
        String name = null;
        if(index !=-1){
            name = fileName.substring(0, index);
        }
        else{
            name = fileName;
        }
        return name;
    }

    /**
     * getSearchTextDrawableString
     * @param context
     * @param text
     * @return
     */
    public static SpannableString getSearchTextDrawableString( Context context, String text) {
        Drawable drawable = getDrawable(context, R.drawable.img_friend_search_icon);
        // An ImageSpan draws its drawable at the set bounds, so bounds must be given before use;
        // here the intrinsic size is used.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        SpannableString spannable = new SpannableString("[search]" + "  " + text);
        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
        // "[smile]" has 7 characters, plus 1 gives 8, the length of "[search]", so the icon covers
        // exactly that placeholder and the two spaces and text stay visible.
        spannable.setSpan(span, 0, "[smile]".length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * geImageRorateAngle
     * @param imgPath
     * @return
     */
    public static int geImageRorateAngle(String imgPath) {
        ExifInterface exif = null;
        // If the file cannot be read, exif stays null and the method returns 0.
        try {
            exif = new ExifInterface(imgPath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        int degree = 0;
        if (exif != null) {
            // Only the three plain rotation values map to an angle; undefined, normal and mirrored
            // orientations all give 0.
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    degree = 0;
                    break;
            }
        }

        return degree;
    }

    /**
     * getBitmapFormRorateAngle
     * @param bitmap
     * @param angle
     * @return
     */
    public static Bitmap getBitmapFormRorateAngle(Bitmap bitmap, int angle) {
        // For angle 0 the same bitmap object is returned; otherwise a new rotated copy is made,
        // and the last argument turns on filtering while it is transformed.
        if (angle != 0) {
            Matrix m = new Matrix();
            m.postRotate(angle);
            bitmap = Bitmap.createBitmap(bitmap, 0,0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }

        return bitmap;
    }

    /**
     * getHandleBitmap
     *
     * @param path
     * @return
     */
    public static Bitmap getHandleBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Each side is decoded at roughly one sixth of its size, and RGB_565 stores each pixel in
        // 2 bytes with no alpha, cutting memory for large photos.
        options.inSampleSize = 6;
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[32 * 1024];
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * decodeSampledBitmapFromResource
     *
     * @param path
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass: with inJustDecodeBounds set, decodeFile returns no bitmap but fills outWidth
        // and outHeight, which calculateInSampleSize reads.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // Must be reset before the second decode; left true, the second call would also return no
        // bitmap.
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * calculateInSampleSize
     *
     * @param options
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Only the shorter side is compared with its requested size, e.g. a 4000x3000 image with
        // reqHeight 500 gives 3000/500 = 6; square images, or a shorter side already within the
        // request, keep 1.
        if (width > height && height > reqHeight) {
            inSampleSize = height / reqHeight;
        } else if (height > width && width > reqWidth) {
            inSampleSize = width / reqWidth;
        }

        return inSampleSize;
    }

    /**
     * getFriendBg
     * @param context
     * @param index
     * @return
     */
    public static Drawable getFriendBg(Context context, int index) {
        TypedArray ta = context.getResources().obtainTypedArray(R.array.ob_friend_bg_array);
        // The drawable is taken out before recycle, since a recycled TypedArray must not be read
        // again.
        Drawable drawable = ta.getDrawable(index);
        ta.recycle();
        return drawable;
    }

    /**
     * getUserLevel
     * @param score
     * @return
     */
    public static int getUserLevel(int score){
        // Score bands map to levels 1 to 7, e.g. 300 falls in 121..310 and gives 3; any score
        // above 1010, and any negative score, falls through to 8.
        return score >= 0 && score <= 50 ? 1 : score >= 51 && score <= 120 ? 2 :
                score >= 121 && score <= 310 ? 3 : score >= 311 && score <= 430 ? 4 :
                        score >= 431 && score <= 580 ? 5 : score >= 581 && score <= 770 ? 6 :
                                score >= 771 && score <= 1010 ? 7 : 8;
    }

    /**
     * 将内容中的@用户名高亮显示，其余部分用普通样式包裹
     * @param originalContent
     * @return
     */
    public String setNewTextContent(String originalContent) {
        String newContent = "";
        String normalPriex = "<b><tt><font color =\"black\">";
        String normalSuffix = "</font></tt></b>";
        String bluePriex = "<b><tt><font color =\"#7F3E6DDF\">";
        if (!originalContent.equals("")) {
            // Matches "@" followed by one or more CJK ideographs, Latin letters or digits, so
            // "@Tom" in "hi @Tom ok" matches at start 3, end 7.
            String matchPri = "@[\u4e00-\u9fffa-zA-Z0-9]+";
            Pattern pattern = Pattern.compile(matchPri);
            List<Map<String, Integer>> loopList = new ArrayList<Map<String, Integer>>();
            Matcher matcher = pattern.matcher(originalContent);
            int index = 0;
            while (matcher.find()) {
                index++;
                int start = matcher.start();
                int end = matcher.end();
                HashMap<String, Integer> value = new HashMap<String, Integer>();
                value.put("start", start);
                value.put("end", end);
                loopList.add(value);
            }
            if (loopList.size() > 0) {
                // truestart marks where the plain text before each mention begins: 0 for the first
                // mention, and the previous mention's end for later ones.
                for (int curIndex = 0; curIndex < loopList.size(); curIndex++) {
                    if (curIndex == 0) {
                        loopList.get(curIndex).put("truestart", 0);
                    } else {
                        loopList.get(curIndex).put("truestart", loopList.get(curIndex - 1).get("end"));
                    }
                }
            }
            if (loopList.size() > 0) {
                new SpannableString(originalContent);
                int mEnd = -1;
                for (int i = 0; i < loopList.size(); i++) {
                    int mTrueStart = loopList.get(i).get("truestart");
                    int mStart = loopList.get(i).get("start");
                    mEnd = loopList.get(i).get("end");
                    // Each round appends the plain gap in black, then the mention in the highlight
                    // colour; for "hi @Tom ok" this gives black "hi ", highlighted "@Tom", then
                    // black " ok" from the last end to the end.
                    newContent += normalPriex + originalContent.substring(mTrueStart, mStart) + normalSuffix;
                    newContent += bluePriex + originalContent.substring(mStart, mEnd) + normalSuffix;
                }
                newContent += normalPriex + originalContent.substring(mEnd, originalContent.length()) + normalSuffix;
            } else {
                // Text with no mentions is returned as is, with no markup added.
                newContent = originalContent;
            }
        } else {
            // Empty input is replaced by a fixed text given as escaped characters.
            newContent = "\u8f6c\u53d1";
        }
        Log.d("the new Content==", newContent);
        return newContent;
    }

    /**
     * 设置大字与小字两种颜色的文本
     * @param textView
     * @param largeText
     * @param samllText
     */
    public void setTextStyle(TextView textView, String largeText, String samllText) {
        String normalPriex = "<font color =\"black\">";
        String normalSuffix = "</font>";
        String bluePriex = "<font color =\"#A50100\">";
        // The large text is black, and the small text follows two spaces in the second colour, all
        // parsed as HTML into the TextView.
        String newShowContent = normalPriex + largeText + normalSuffix + bluePriex + "  " + samllText + normalSuffix;
        textView.setText(Html.fromHtml(newShowContent));
    }


    public static String emoji(int hexEmoji) {
        // Character.toChars turns a code point into one char, or two for code points above the
        // 16-bit range, e.g. 0x41 gives "A".
        return String.valueOf(Character.toChars(hexEmoji));
    }

    /**
     * 中文转换成 unicode
     * @param strText
     * @return
     */
    public static String unicodeEncode(String strText)  {
        char c;
        String strRet = "";
        for (int i = 0; i < strText.length(); i++) {
            c = strText.charAt(i);
            int intAsc = (int) c;
            if (intAsc > 128) {
                String strHex = Integer.toHexString(intAsc);
                strRet +="\\u"+strHex;
            } else {
                strRet += c;
            }
        }
        return strRet;
    }

    /**
     * 根据unicode获取本地drawable,根据解析到的unicode匹配到emoji_xxx的drawable文件
     * @param context
     * @param unicode
     * @return
     */
    public static Drawable getFaceDrawable(Context context, String unicode) {
        String drawableName = "emoji_" + unicode;
        int id = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
        // getIdentifier returns 0 when no drawable named "emoji_" plus the code exists, and that
        // case gives null.
        return id == 0 ? null : context.getResources().getDrawable(id);
    }

    /**
     * formatFaceBitmap
     * @param face
     * @param inSimple
     * @return
     */
    public static Bitmap formatFaceBitmap(Bitmap face, int inSimple) {
        int width = face.getWidth();
        int height = face.getHeight();
        // Integer division happens before scaling, e.g. width 100 and inSimple 3 give 33 and a
        // scale of 0.33; an inSimple of 0 throws ArithmeticException.
        int newWidth = (int) (width / inSimple);
        int newHeight = (int) (height / inSimple);
        float scaleWidth = (float) newWidth / width;
        float scaleHeight = (float) newHeight / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(face, 0, 0, width, height, matrix, true);
    }

    /**
     * formatFaceString
     * @param unicode
     * @param imageSpan
     * @return
     */
    public static SpannableString formatFaceString(String unicode, ImageSpan imageSpan) {
        SpannableString spannableString = new SpannableString(unicode);
        // The image span covers the whole string, so the text is fully drawn as the image.
        spannableString.setSpan(imageSpan, 0, unicode.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static SpannableString formatFaceString(String content, Drawable drawable){

        ImageSpan imageSpan = new ImageSpan(drawable);
        SpannableString spannableString = new SpannableString(content);
        // The span runs from the start through the first "</em>"; if that tag is missing, indexOf
        // is -1 and the span covers the first 4 characters.
        spannableString.setSpan(imageSpan, 0, content.indexOf("</em>")+"</em>".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static String formatFaceString(String content, int resID){
        String result = "";
        if(content.contains("</em>")){
        // The src holds the resource ID as decimal text, which formatEmojiFaceText(String,
        // Context) parses back with Integer.parseInt.
        String newString =  "<img src=\"" + resID + "\" />";
       String oldString = content.substring(0, content.indexOf("</em>")+"</em>".length());
             // Text with no "</em>" gives an empty string, not the original content.
             result = content.replace(oldString, newString);
        }
       return result;
    }

    /**
     * 经GBK编码再解码后的字符串
     * @param string
     * @return
     */
    public static String convertStringToUnicode(String string)   {

        Charset sset = Charset.forName("GBK");
        // Charset.encode replaces characters that GBK cannot map, so after decoding they come back
        // as replacement characters and other characters are unchanged.
        ByteBuffer buf = sset.encode(string);
        CharBuffer charBuffer = sset.decode(buf);
        string = new String(charBuffer.toString());
        return string;
    }

    /**
     *  选中的表情 code拼装成 转换带格式code
     *  @param unicode
     */
    public static String convertFaceString(String unicode) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<em>").append(unicode).append("</em>");
        return buffer.toString();
    }

    /**
     *
     * @param content
     * @return
     */
    public static String[] parseUnicodesFromContent(String content){
        if(content.contains("<em>")){
        // A leading "<em>" yields an empty first element, e.g. "<em>abc</em>x" gives "" and
        // "abc</em>x"; each later element can be passed to parseUnicodeFromContent.
        String[]contentUnicodes = content.split("<em>");
        return contentUnicodes;
        }
        return null;
    }

    /**
     * 获取内容中</em>之前的unicode字符串，不含</em>时返回原内容
     * @param content
     * @return
     */
    public static String parseUnicodeFromContent(String content) {
        String unicodeString =  null;
       if(content.contains("</em>")){
           String regxpForTagAttribute = "</em>";
           unicodeString=  content.substring(0, content.indexOf(regxpForTagAttribute));
       }
        else {
           unicodeString = content;
       }
        return unicodeString;
    }

    /**
     * 获取格式化中表情code长度
     * @param content
     * @return
     */
    public static int parseForamtFaceLength(String content){
        int length = 0;
        final int TAG_FORMAT_CONTENT_STRING = 5;
        if(content.contains("</em>")){
            // 5 is the length of "</em>", so this keeps the text after the first closing tag; e.g.
            // "abc</em>xy" leaves "xy", and 2 + 2 gives 4.
            String unicodeString =  content.substring(content.indexOf("</em>")+TAG_FORMAT_CONTENT_STRING);
            length = unicodeString.length()+2;
        }
        else{
            length = content.length();
        }

        return length;
    }

    /**
     * 判断内容是否包含face 标签
     * @param content
     * @return
     */
    public static boolean isContainsFaceCode(String content){
        if(content.contains("</em>")){
          return true;
        }
        else{
            return false;
        }
    }

    /**
     * 获取内容中的表情Unicode code
     * @param content
     * @return
     */
    public static String parseUnicodeFromFormatContent(String content){
        if(content.contains("<em>")){
           // Assumes content starts with "<em>" and also holds "</em>"; without the closing tag,
           // indexOf gives -1 and substring throws.
           return  content.substring("<em>".length(), content.indexOf("</em>"));
        }
        else {
           return content;
        }
    }

    /**
     *  将字符串转换为Unicode code point数组
     *  @return Unicode code point
     */
    public static int[] toCodePointArray(String str) {
        char[] ach = str.toCharArray();
        int len = ach.length;
        // The array size counts a surrogate pair as one code point, so 3 chars holding "a" and one
        // pair give 2 entries.
        int[] acp = new int[Character.codePointCount(ach, 0, len)];
        int j = 0;
        for(int i=0; i<len; ) {
            int cp = Character.codePointAt(ach, i);
            acp[j++] = cp;
            // Advances by 2 past a surrogate pair and by 1 otherwise, so j ends exactly at the
            // array length.
            i += Character.charCount(cp);
        }
        return acp;
    }

    /**
     *
     * @param str
     * @param imageGetter eg. new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                    }
                }
     *  @return Spanned => EditText textview.setText(), CharSequence =>textview.setText()
     */
    public static Spanned formatEmojiFaceText(String str, Html.ImageGetter imageGetter){
        // The null tag handler means tags Html does not know are skipped; each <img> source goes
        // to the given getter.
        Spanned spanned = Html.fromHtml(str, imageGetter, null);
        return spanned;

    }

    /**
     *
     * @param str  unicode
     * @param context
     * @return Spanned => EditText textview.setText(), CharSequence =>textview.setText()
     */
    public static Spanned formatEmojiFaceText(String str, final Context context){
        Spanned spanned = Html.fromHtml(str, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {

                // The source must be a decimal resource ID, as formatFaceString(String, int)
                // writes; any other text throws NumberFormatException.
                int resId = Integer.parseInt(source);
                Drawable drawable = OBUtil.getDrawable(context, resId);
               // Bounds of half the intrinsic width and height draw each face at half size.
               drawable.setBounds(0, 0, drawable.getIntrinsicWidth()/2, drawable.getIntrinsicHeight()/2);
                return drawable;
            }
        }, null);
        return spanned;
    }

    /**
     * convertToMsg
     * @param cs
     * @param mContext
     * @return
     */
    public static String convertToMsg(CharSequence cs, Context mContext) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(cs);
        // Collects every image span, each of whose source must be a decimal resource ID written by
        // the <img> tags above.
        ImageSpan[] spans = ssb.getSpans(0, cs.length(), ImageSpan.class);
        for (int i = 0; i < spans.length; i++) {
            ImageSpan span = spans[i];
            int resId = Integer.parseInt(span.getSource());
            // Start and end are read from the builder again after each earlier replace, so offsets
            // stay right even when a replacement changes the text length.
            int start = ssb.getSpanStart(span);
            int end = ssb.getSpanEnd(span);
            ssb.replace(start, end, convertUnicode(resId, mContext));
        }
        ssb.clearSpans();
        return ssb.toString();
    }

    /**
     *
     * @param resID
     * @param context
     * @return
     */
    private static String convertUnicode(int resID, Context context) {
        // The lookup result is treated as hexadecimal text, since it goes straight into
        // convertUnicodeToFace.
        String unicode = OBEmojiManager.getInstance(context).getEmojiInfoBy(resID);
        String unicodeToFace =  convertUnicodeToFace(unicode);
        return unicodeToFace;
    }

    public static String convertUnicodeToFace(String unicode){
        // Parses the code as base 16 and builds its chars, e.g. "41" gives "A"; text that is not
        // hex throws NumberFormatException.
        return new String(Character.toChars(Integer.parseInt(unicode, 16)));
    }

    /**
     *
     * @param str
     * @param context
     * @return
     */
    public static Spanned getSpannedText( String str, Context context) {
        Spanned spanned;
        if (null == str) {
            // Null input gives an empty styled text rather than failing.
            spanned = new SpannedString("");
        } else {
            // The manager's output is HTML that formatEmojiFaceText parses, so any <img> src in it
            // must be a resource ID.
            String faceString = OBEmojiManager.getInstance(context).parseEmojiFaceShowFromString(str);
            spanned = formatEmojiFaceText(faceString, context);
        }
        return spanned;
    }
}
