/*
 * A static helper whose methods share one Context, filled by setContext or by the first call that
 * passes or looks up one. It builds a single Volley request queue with a custom SSL socket factory
 * and one image loader over a clearable cache. It stores login, push-token, gym-list and
 * selected-gym state in SharedPreferences, using Gson JSON for objects, and it formats dates,
 * times and order summaries. It checks booking time windows on "yyyy-MM-dd HH:mm" strings and
 * scales or Base64-encodes bitmaps. Methods that read mcontext without filling it need setContext,
 * or another method that fills it, to run first.
 */
package nornetro.fit.booking.Util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import nornetro.fit.booking.NorneTroApplication;
import nornetro.fit.booking.Model.CustomerAtGym;
import nornetro.fit.booking.Model.OrdersData;
import nornetro.fit.booking.R;
import nornetro.fit.booking.UI.MainActivity;
import nornetro.fit.booking.View.drawview.utils.ClientSSLSocketFactory;

/**
 * All members are static, so every caller shares the same context, queue, loader and cache.
 */
public class Helper {
    /**
     * Shared context: setContext always overwrites it, while the other methods set it only when it
     * is still null, so the first non-null context they see wins.
     */
    private static Context mcontext;
    /**
     * Created on the first getRequestQueue call and reused for the rest of the process.
     */
    private static RequestQueue rq;
    /**
     * Built once by getImageLoader; later calls return this same instance.
     */
    private static ImageLoader imgLoader;
    @SuppressLint("StaticFieldLeak")
    private static ClearableImageCache imgCache;
    /**
     * Replaces any earlier context unconditionally, unlike the lazy null checks elsewhere.
     */
    public static void setContext(Context c){
        mcontext = c;
    }

    /**
     * After the queue exists, the context argument is ignored; it only matters when both rq and
     * mcontext are still null.
     */
    static RequestQueue getRequestQueue(Context context) {
        if (rq == null) {
            if(mcontext == null){
                mcontext = context;
            }

            // The HurlStack gets no URL rewriter and the socket factory from
            // ClientSSLSocketFactory, so every request on this queue uses that factory.
            rq = Volley.newRequestQueue(mcontext, new HurlStack(null, ClientSSLSocketFactory.getSocketFactory()));
        }
        return rq;
    }

    /**
     * Lazy singleton; getImageLoader is its caller here.
     */
    public static ClearableImageCache getImageCache() {
        if(imgCache == null){
            imgCache = new ClearableImageCache();
        }
        return imgCache;
    }

    /**
     * The rq argument is used only on the first call; later calls return the loader bound to that
     * first queue.
     */
    public static ImageLoader getImageLoader(RequestQueue rq) {

        if(imgLoader == null){
            imgLoader = new ImageLoader(rq, getImageCache());
        }


        return imgLoader;
    }


    /**
     * rq is dereferenced directly, so getRequestQueue must have created the queue before this
     * runs.
     */
    public static void removeQueue(){

        // A filter that returns true matches every request, so all pending requests on the queue
        // are cancelled.
        rq.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    public static void log(String text){
        Log.d("DEBUG", text);
    }

    /**
     * Serializes the whole list to JSON under a key equal to the preferences file name; mcontext
     * must already be set.
     */
    public static void saveAllGym(List<CustomerAtGym> venueDataList) {
        SharedPreferences sp = mcontext.getSharedPreferences("ALL_GYM_DATA",Context.MODE_PRIVATE);
        Gson gson = new Gson();
        sp.edit().putString("ALL_GYM_DATA",gson.toJson(venueDataList)).apply();
    }

    /**
     * Returns null when nothing was saved, because Gson maps a null JSON string to null.
     */
    public static List<CustomerAtGym> getAllGym() {
        SharedPreferences sp = mcontext.getSharedPreferences("ALL_GYM_DATA", Context.MODE_MULTI_PROCESS);
        Gson gson = new Gson();
        return gson.fromJson(sp.getString("ALL_GYM_DATA", null), new TypeToken<List<CustomerAtGym>>() {
        }.getType());
    }

    /**
     * The stored LOGINTIME is what checkLogin measures its seven-day expiry from.
     */
    public static void saveLoginData(Context base,String token, String userId) {
        if(mcontext == null){
            mcontext = base;
        }
        SharedPreferences sp = mcontext.getSharedPreferences("TOKEN",Context.MODE_MULTI_PROCESS);
        long loginTime = Calendar.getInstance().getTimeInMillis();
        sp.edit().putString("TOKEN",token).putString("USER_ID",userId).putLong("LOGINTIME",loginTime).apply();
    }
    /**
     * Uses its own file, so its "TOKEN" key does not collide with the login token kept in the
     * "TOKEN" file.
     */
    public static void saveFCMToken(String token) {

        SharedPreferences sp = mcontext.getSharedPreferences("FCM_TOKEN",Context.MODE_MULTI_PROCESS);
        sp.edit().putString("TOKEN",token).apply();

    }

    /**
     * Reads the previous hash, then stores the hash of the new content before comparing, so each
     * call compares against the content of the previous call. Example: first call with A returns
     * true (no hash stored), a call with B returns false and stores B's hash, and a further call
     * with B returns true.
     */
    public static boolean checkNewsMD5(String content){
        SharedPreferences sp = mcontext.getSharedPreferences("news",Context.MODE_MULTI_PROCESS);
        String loadHash = sp.getString("NEWS_HASH","NULL");
        sp.edit().putString("NEWS_HASH",getMd5(content)).apply();
        log(getMd5(content));
        log(loadHash);
        // "NULL" is the default written into getString above, meaning no earlier content was ever
        // hashed.
        if(loadHash.equals("NULL")){
            return true;
        }else{
            return loadHash.equals(getMd5(content));
        }

    }

    /**
     * Clears the login, user-data, selected-venue and push-token files; the saved gym list and
     * news hash stay.
     */
    public static void logout() {
        if(mcontext == null){
            mcontext = NorneTroApplication.application.getApplicationContext();
        }
        mcontext.getSharedPreferences("TOKEN",Context.MODE_MULTI_PROCESS).edit().clear().apply();
        mcontext.getSharedPreferences("USERDATA",Context.MODE_MULTI_PROCESS).edit().clear().apply();
        mcontext.getSharedPreferences("SelectVenue",Context.MODE_MULTI_PROCESS).edit().clear().apply();
        mcontext.getSharedPreferences("FCM_TOKEN",Context.MODE_MULTI_PROCESS).edit().clear().apply();

    }

    /**
     * Null when no login was saved, or after logout or an expired checkLogin cleared the file.
     */
    public static String getToken(Context context) {
        if(mcontext == null){
            mcontext = context;
        }

        SharedPreferences sp = mcontext.getSharedPreferences("TOKEN",Context.MODE_MULTI_PROCESS);
        return sp.getString("TOKEN",null);
    }
    /**
     * Returns an empty string, not null, when no push token has been stored.
     */
    @Nullable
    public static String getFCMToken() {
        SharedPreferences getTags = mcontext.getSharedPreferences("FCM_TOKEN",Context.MODE_MULTI_PROCESS);
        return getTags.getString("TOKEN","");
    }
    /**
     * Writes both the gym ID and the full JSON: getSelectGymID and checkSelectGym read the ID, and
     * getSelectGymData reads the JSON. customerAtGym and its gymData must be non-null.
     */
    public static void saveSelectGym(CustomerAtGym customerAtGym) {
        if(mcontext == null){
            mcontext = NorneTroApplication.application.getApplicationContext();
        }
        SharedPreferences sp = mcontext.getSharedPreferences("SelectVenue",Context.MODE_MULTI_PROCESS);

        Gson gson = new Gson();
        sp.edit().putString("SelectVenue",customerAtGym.gymData.gymId).putString("SelectVenueData",gson.toJson(customerAtGym)).apply();
    }
    /**
     * Null when no gym has been selected or after logout cleared the file.
     */
    private static String getSelectGymID() {
        if(mcontext == null){
            mcontext = NorneTroApplication.application.getApplicationContext();
        }
        SharedPreferences sp = mcontext.getSharedPreferences("SelectVenue",Context.MODE_MULTI_PROCESS);

        return sp.getString("SelectVenue",null);
    }
    /**
     * Null when nothing is stored; getRssi dereferences this result.
     */
    public static CustomerAtGym getSelectGymData(){
        if(mcontext == null){
            mcontext = NorneTroApplication.application;
        }
        SharedPreferences preferences = mcontext.getSharedPreferences("SelectVenue",Context.MODE_MULTI_PROCESS);
        Gson gson = new Gson();
        return gson.fromJson(preferences.getString("SelectVenueData",null),new TypeToken<CustomerAtGym>(){}.getType());

    }
    /**
     * Reads the user ID that saveLoginData put beside the token.
     */
    public static String getUserID(Context context) {
        if(mcontext == null){
            mcontext = context ;
        }

        SharedPreferences sp = mcontext.getSharedPreferences("TOKEN",Context.MODE_MULTI_PROCESS);
        return sp.getString("USER_ID",null);
    }
    //checking login valid
    public static boolean checkLogin(Context context){
        // Context falls back to the argument only if nothing was set before.
        if(mcontext == null){
            mcontext = context;
        }

        SharedPreferences sp = mcontext.getSharedPreferences("TOKEN",Context.MODE_MULTI_PROCESS);
        long now = Calendar.getInstance().getTimeInMillis();
        // 7*24*60*60*1000 is 604,800,000 ms, which still fits in an int. With no stored time the
        // default of 4 makes any current clock expired. Example: a login eight days ago clears the
        // file and returns false, while one six days ago returns true.
        if(now>sp.getLong("LOGINTIME",4L)+7*24*60*60*1000){
            sp.edit().clear().apply();
            return false;
        }else{
            return true;
        }
    }


    /**
     * Both formats use the default locale and time zone; a ParseException from bad input reaches
     * the caller.
     */
    public static String formatDate(String dateInString, String inputPattern, String outputPattern) throws ParseException {
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        Date date = inputFormat.parse(dateInString);


        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
        return outputFormat.format(date);
    }

    /**
     * This and the resource getters below read through mcontext, which must already be set.
     */
    public static String[] getStringArray(int stringArrayResId) {
        return mcontext.getResources().getStringArray(stringArrayResId);
    }

    public static int[] getIntegerArray(int intArrayId){
        return mcontext.getResources().getIntArray(intArrayId);
    }

    public static String getString(int id){
        return mcontext.getString(id);
    }

    public static int getColor(int color){
        return ContextCompat.getColor(mcontext,color);
    }

    public static Drawable getDrawable(int id ){
        return ContextCompat.getDrawable(mcontext,id);
    }



    //計算md5
    public static String getMd5(String input)
    {
        try {

            // MD5 yields 16 bytes, each written as two hex digits, giving 32 characters.
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();

            md.update(input.getBytes(StandardCharsets.UTF_8));
            byte[] digest = md.digest();
            StringBuilder hexString = new StringBuilder();
            // Masking with 0xFF avoids sign extension (byte -1 gives "ff", not "ffffffff"), and
            // one-digit values get a leading zero (0x0a gives "0a").
            for (byte aDigest : digest) {
                String h = Integer.toHexString(0xFF & aDigest);
                if (h.length() == 1) {
                    hexString.append("0").append(h);
                } else {
                    hexString.append(h);
                }
            }
            // The string is always exactly 32 characters here, so this returns all of it.
            return hexString.substring(0, 32);


        } catch (NoSuchAlgorithmException e) {

            System.out.println("NoSuchAlgorithmException caught!");
            // The process ends here; the null return below exists only to satisfy the compiler.
            System.exit(-1);
        }

        return null;
    }

    /**
     * Returns a new bitmap of the same size and config; the source bitmap is only read.
     */
    public static Bitmap drawBg4Bitmap(int color, Bitmap orginBitmap) {
        Paint paint = new Paint();
        // SRC_IN keeps each source pixel's alpha but replaces its colour, so the result is the
        // shape filled with one colour.
        paint.setColorFilter(new PorterDuffColorFilter(color,
                PorterDuff.Mode.SRC_IN));
        Bitmap bitmap = Bitmap.createBitmap(orginBitmap.getWidth(),
                orginBitmap.getHeight(), orginBitmap.getConfig());
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(orginBitmap, 0, 0, paint);
        return bitmap;
    }


    /**
     * Matches by substring on the top component of the most recent task, so any component whose
     * name contains cmdName counts.
     */
    public static boolean isTopActivity(String cmdName,Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // 获取最近启动任务信息
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);

        String cmpName = null;
        // Below Android Q no component name is read, so the method returns false there.
        if(tasks!=null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            cmpName = tasks.get(0).topActivity.toString();
        }
        return cmpName != null && cmpName.contains(cmdName);
    }

    //問題反應 TOAST 錯誤訊息
    public static void showServerError(Context context) {
        // A null context returns silently; once mcontext is set, the toast uses it instead of the
        // argument.
        if(context == null){
            return;
        }
        if (mcontext == null) {
            mcontext = context;
        }
        Toast.makeText(mcontext,
                mcontext.getString(R.string.server_error),
                Toast.LENGTH_SHORT)
                .show();

    }
    //沒有網路錯誤訊息
    public static void showNetError(Context context) {
        // Same flow as showServerError, but with the no-network text and a long duration.
        if(context == null){
            return;
        }
        if (mcontext == null) {
            mcontext = context;
        }
        Toast.makeText(mcontext,
                mcontext.getString(R.string.no_net),
                Toast.LENGTH_LONG)
                .show();
    }

    //特定錯誤訊息
    public static void showToast(Context context,String error) {
        // Shows the caller's text as given, with a short duration.
        if(context == null){
            return;
        }
        if (mcontext == null) {
            mcontext = context;
        }
        Toast.makeText(mcontext,
                error,
                Toast.LENGTH_SHORT)
                .show();
    }
    private static final DecimalFormat df = new DecimalFormat("#.##");


    /**
     * Uses system display metrics, not an activity's, and truncates. Example: at density 2.0, 16
     * dp gives 32 px.
     */
    public static int dp2px(int dp) {

        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * Truncates toward zero. Example: at density 2.0, 33 px gives 16 dp.
     */
    public static int px2dp(int px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Height in pixels of the default display, as reported to this activity's window manager.
     */
    public static int getDisplayMetricsHeight(Activity context){
        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * DT is in seconds and becomes milliseconds here; formatting uses the device's default time
     * zone. Example: 86400 is one day after the epoch.
     */
    public static String getDTUTC(String format, long DT) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(DT * 1000);
    }


    // degrees to radians
    private static double rad(double d) {
        // Example: 180 gives π.
        return d * Math.PI / 180.0;
    }

    /**
     * Times within the last week read as relative text to the second; older ones get an absolute
     * date. Needs mcontext.
     */
    @SuppressLint("SimpleDateFormat")
    public static synchronized String getFormatAgoTime(long when) {
        return DateUtils.getRelativeDateTimeString(mcontext,
                when, DateUtils.SECOND_IN_MILLIS,
                DateUtils.WEEK_IN_MILLIS, 1).toString();

    }

    /**
     * Creates the directory first, so the returned path's parent exists (if mkdirs succeeded).
     */
    public static String getFileName() {
        makeDir();
        return Environment.getExternalStorageDirectory().toString() + "/NORNETRO/template/workout_title_image.jpg";
    }

    /**
     * Does nothing when the source file is missing or empty; otherwise writes a JPEG at quality
     * 100 to savePath, replacing any file there.
     */
    public static void imageFilesSetSize(String path, String savePath, int setSize) throws IOException {
        File file = new File(path);
        if (file.exists() && file.length() > 0L) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            options.inPurgeable = true;
            options.inInputShareable = true;

            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();


            float scaleWidth;
            float scaleHeight;
            Matrix matrix = new Matrix();
            // The longer side is scaled to setSize. Example with setSize 1000: 4000x3000 and
            // 3000x4000 both use 0.25, giving 1000x750 and 750x1000. A 2000x2000 square takes the
            // width branch and scales by 0.5. Images already within setSize are re-encoded at
            // scale 1.
            if (h > setSize && h > w) {
                scaleWidth = (float) setSize / h;
                scaleHeight = scaleWidth;
            } else if (w > setSize) {
                scaleWidth = (float) setSize / w;
                scaleHeight = scaleWidth;
            } else {
                scaleWidth = 1;
                scaleHeight = 1;
            }

            // Equal factors keep the aspect ratio.
            matrix.postScale(scaleWidth, scaleHeight);
            // 獲得新的圖片

            Bitmap bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            File file2 = new File(savePath);
            file2.createNewFile();


            try (FileOutputStream out = new FileOutputStream(file2)) {
                if (bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                    out.flush();
                }
            }
            // Both bitmaps are released only after the output stream is closed.
            bitmap.recycle();
            bitmap1.recycle();
        }


    }

    /**
     * Whole days are truncated and one is added, so the count includes both ends. Example: the
     * same instant gives 1, and 36 hours apart gives 2.
     */
    public static int date(Date startDate, Date endDate) {

        long i = endDate.getTime() - startDate.getTime();
        log("  time " + i);
        // 1000*3600*24 is 86,400,000, which fits in an int; the quotient of the long difference is
        // cast afterward.
        int k = (int) (i / (1000 * 3600 * 24));
        log("  k " + k);
        return k + 1;

    }

    /**
     * Argument order does not matter because of the absolute value; a parse failure leaves days at
     * 0.
     */
    public static int dayDiff(String day1, String day2, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date1;
        Date date2;
        long days = 0;
        try {
            date1 = sdf.parse(day1);
            date2 = sdf.parse(day2);
            long diff = date1.getTime() - date2.getTime();
            days = diff / (1000 * 60 * 60 * 24);

        } catch (ParseException e) {
            e.printStackTrace();
        }


        // Partial days are dropped. Example: 1.5 days apart gives 1.
        return Math.abs((int) days);
    }

    /**
     * Returns a value from s to s+e-1; e counts the possible values and must be positive.
     */
    private static int getRandom(int s, int e) {
        return new Random().nextInt(e) + s;
    }

    /**
     * mkdirs also creates missing parents; its result is not checked.
     */
    private static void makeDir() {

        File file = new File(Environment.getExternalStorageDirectory().toString() + "/NORNETRO/template");
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Returns the first gym whose ID equals the stored selection, after registering it with the
     * application; false when nothing is stored or no gym matches. allGym must be non-null.
     */
    public static boolean checkSelectGym(List<CustomerAtGym> allGym) {
        String gymID = getSelectGymID();
        if(TextUtils.isEmpty(gymID)){
            return false;
        }else{
            for (CustomerAtGym gym : allGym) {
                if(gym.gymData.gymId.equals(gymID)){
                    NorneTroApplication.setSelectGym(gym);
                    return true;
                }
            }
            return false;
        }

    }

    /**
     * Builds a multi-line summary with blank lines between items: the price, then balances,
     * product details, expiry and the two statuses.
     */
    public static String getOrderContext(OrdersData data) {

        StringBuilder builder = new StringBuilder("總價:" + numberFormat(data.subTotal));
        // The unpaid amount appears only when no refund exists; a refund replaces it with the
        // refund amount.
        if(data.leftAmount > 0 && data.refundAmount == 0){
            builder.append("\n\n未付金額: ").append(numberFormat(data.leftAmount));
        }
        if(data.refundAmount > 0){
            builder.append("\n\n退款金額: ").append(numberFormat(data.refundAmount));
        }

        // Enum valueOf throws IllegalArgumentException when the upper-cased type string names no
        // constant; constants not listed add no line.
        switch (MainActivity.ProductType.valueOf(data.productData.type.toUpperCase())){
            case PROCLASS: case CLASS: case GCLASS:
            builder.append("\n\n剩餘課數/總堂數: ").append(data.leftClassNo).append("/ ").append(data.classNo);
            builder.append("\n\n生效日: ").append(getDTUTC("yyyy-MM-dd" , data.startUTC));
            break;
            case MONTH:
                builder.append("\n\n生效日: ").append(getDTUTC("yyyy-MM-dd" , data.startUTC));
                break;
            case UNIT:
                builder.append("\n\n數量:").append(data.qty);
                break;
            case TK_POINT:
                builder.append("\n\n總票券數: ").append(data.classNo);
                builder.append("\n\n生效日: ").append(getDTUTC("yyyy-MM-dd" , data.startUTC));
                break;
            case POINT:case EE_POINT:
                builder.append("\n\n總點數: ").append(data.classNo);
                builder.append("\n\n生效日: ").append(getDTUTC("yyyy-MM-dd" , data.startUTC));
                break;
        }
        // Durations of 666 or more add no expiry line.
        if(data.duration<666){
            builder.append("\n\n到期日: ").append(getDTUTC("yyyy-MM-dd" , data.endUTC));
        }

        // Status strings not listed add no line, just as a null status does.
        if(data.orderStatus != null){
            switch (data.orderStatus){
                case "delete":
                    builder.append("\n\n付款狀態: 取消");
                    break;
                case "new":
                    builder.append("\n\n付款狀態: 未付款");
                    break;
                case "refund":
                    builder.append("\n\n付款狀態: 退款");
                    break;
                case "progress":
                    builder.append("\n\n付款狀態: 已付款");
                    break;
                case "closed":
                    builder.append("\n\n付款狀態: 結清");
                    break;
            }
        }
        if(data.classStatus != null){
            switch (data.classStatus){
                case "progress":
                    builder.append("\n\n狀態: 進行中");
                    break;
                case "timeout":
                    builder.append("\n\n狀態: 暫停");
                    break;
                case "complete":
                    builder.append("\n\n狀態: 已上完");
                    break;
            }
        }

        // The result always ends with a newline.
        return builder.append("\n").toString();

    }

    /**
     * Example: 12345 gives "$12,345"; int input never shows the fractional digit.
     */
    public static String numberFormat(int number) {
        return new DecimalFormat("$#,###.#").format(number);
    }

    /**
     * Compares strings instead of dates, which works because zero-padded "yyyy-MM-dd HH:mm" sorts
     * in time order, so startDate must use exactly that form.
     */
    public static boolean isCanCancel(String startDate, long offsetMillis) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = new Date(System.currentTimeMillis()+ offsetMillis);
        String now = sdf.format(date);
        // True only when the start is strictly later than now plus the offset. Example: with a
        // two-hour offset at 10:00, a 12:30 start returns true and 11:30 returns false.
        return startDate.compareTo(now) >= 1;
    }

    /**
     * True once the clock reaches start plus offset. Example: a 10:00 start with a 30-minute
     * offset becomes true at 10:30. Unparseable input gives false.
     */
    public static boolean isCoachCanCheck(String startTime_s,long offsetMillis){
        DateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date startDate = sdFormat.parse(startTime_s);
            long startTime = startDate.getTime();
            long endTime = startTime + offsetMillis;
            return endTime<=System.currentTimeMillis();
        } catch (ParseException e) {
            return false;
        }

    }

    /**
     * True strictly after start minus the offset. Example: a 10:00 start with a 15-minute offset
     * becomes true after 09:45.
     */
    public static boolean isUserCanCheck(String startTime_s,long offsetMillis){
        DateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date startDate = sdFormat.parse(startTime_s);
            long startTime = startDate.getTime();
            // Offsets below one millisecond, including negatives, count as zero.
            if(offsetMillis<1){
                offsetMillis = 0;
            }
            startTime = startTime -offsetMillis;
            return startTime<System.currentTimeMillis();
        } catch (ParseException e) {
            return false;
        }

    }

    /**
     * Returns the start moved earlier by the offset, in the same pattern. Example: 10:00 with
     * 900000 ms gives 09:45. Unparseable input is returned unchanged.
     */
    public static String getTimeOut(String start,long offsetMillis){
        String end = start;
        DateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date startDate = sdFormat.parse(start);
            if(offsetMillis<1){
                offsetMillis = 0;
            }
            startDate.setTime(startDate.getTime() - offsetMillis);
            end = sdFormat.format(startDate);
        } catch (ParseException e) {
        }
        return  end;
    }

    /**
     * Example: a 10:00 start with 30 minutes before and 10 minutes after allows check-in from
     * 09:30 to 10:10.
     */
    public static boolean isCanCheckIn(String startTime, long millisBefore, long millisAfter) {
        DateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date coachStartTime = sdFormat.parse(startTime);

            long now = System.currentTimeMillis();
            // The window is inclusive at both ends: from start minus millisBefore to start plus
            // millisAfter, all in milliseconds.
            return (coachStartTime.getTime() + millisAfter >= now) && (now >= (coachStartTime.getTime() - millisBefore));
        } catch (ParseException e) {
            // Unparseable start times count as outside the window.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Both sides are cut to whole minutes before comparing.
     */
    public static boolean  isTimeOut(String startTime,long offsetMillis){
        DateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date startDate = sdFormat.parse(startTime);
            String now  = sdFormat.format(System.currentTimeMillis());
            String then  = sdFormat.format(startDate.getTime() + offsetMillis);

            // True only when the current minute is strictly after the minute of start plus offset;
            // within that same minute it stays false.
            return now.compareTo(then) >= 1;

        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Inclusive range on dates parsed at midnight; any unparseable date gives false.
     */
    public static boolean checkDayOff(String start_date, String now, String end_date) {
        DateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd");

        try {
            Date nowDEv = sdFormat.parse(now);
            Date start = sdFormat.parse(start_date);
            Date end = sdFormat.parse(end_date);
            long nowDate = nowDEv.getTime();
            long startDate = start.getTime();
            long endTime = end.getTime();

            return startDate<=nowDate && nowDate <=endTime;

        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Joins the base URL resource, the selected gym's code, "/gym/" and the image ID; a gym must
     * already be selected in the application.
     */
    public static String getCoachImageUrl(String coachImageID) {

        return mcontext.getString(R.string.image_url)+NorneTroApplication.getSelectGym().gymData.gymCode + "/" + "gym/" + coachImageID;
    }

    /**
     * time is in minutes; the clock time is parsed onto the epoch day, so sums past midnight wrap.
     * Example: "23:30" plus 45 gives "00:15". Unparseable input gives null.
     */
    @Nullable
    public static String getCoachClassEndTime(String startTime_s, int time) {
        DateFormat sdFormat = new SimpleDateFormat("HH:mm");
        try {
            Date startTime = sdFormat.parse(startTime_s);
            // The 1000L literal makes the product a long before it grows.
            startTime.setTime(startTime.getTime() + time*60*1000L);

            return sdFormat.format(startTime);

        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Appends the short weekday name in the default locale plus a trailing space; unparseable
     * input gives null.
     */
    public static String getWeek(String day) {
        SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd");

        try {
            Date start = sdFormat.parse(day);
            SimpleDateFormat sdFormat2 = new SimpleDateFormat("yyyy-MM-dd (E) ");
            return sdFormat2.format(start);

        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Example: a stored -70 gives 70; a selected gym must have been saved.
     */
    public static int getRssi() {
        return Math.abs(getSelectGymData().gymData.rssi);
    }

    /**
     * An empty or null versionName returns "" at once with no suffix; if the lookup throws,
     * versionName stays "" and only the suffix may be added.
     */
    public static String getAppVersionName(Context context) {
        String appUrl = context.getString(R.string.api);
        String versionName = "";
        try {
            PackageInfo packageInfo = context
                    .getPackageManager()
                    .getPackageInfo(
                            context.getPackageName(),
                            0);
            versionName = packageInfo.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }

        // Adds " (test)" when the api resource contains that marker.
        if(appUrl.contains("erptest")){
            versionName = versionName+" (test)";
            return versionName;
        }else{
            return versionName;
        }

    }

    /**
     * JPEG quality 10 trades most detail for a short string; NO_WRAP emits one line with no
     * newlines, matching base64ToBitmap.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        int options = 10;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //读取图片到ByteArrayOutputStream
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        byte[] byteArray = baos.toByteArray();
        return Base64.encodeToString(byteArray, Base64.NO_WRAP);
    }

    /**
     * Returns null when the decoded bytes are not an image; malformed Base64 makes decode throw
     * IllegalArgumentException.
     */
    public static Bitmap base64ToBitmap(String gifString) {
        byte[] encodeByte = Base64.decode(gifString, Base64.NO_WRAP);

        return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);

    }
}
