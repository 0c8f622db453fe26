/*
 * Drives the main screen of a bookkeeping app around one selected date, m_CurDate. Buttons, a date
 * picker, month swipes, calendar cell taps and child screen results change that date, and each
 * change is followed by UpdateDateText and then RefreshContents. RefreshContents rebuilds the
 * day's entry list, the 42-cell calendar and the collapsible totals list from AppCommon queries.
 * onCreate builds the views and listeners once, attachBaseContext applies the stored language
 * first, and onResume restarts the activity when the language or theme switch changed. Ad consent,
 * review prompts and permission-gated sharing run as side flows from here.
 */
package jp.gr.java_conf.darumanote;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.MobileAds;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class MainActivity extends AppCompatActivity
{
    // グローバル変数の定義
    private AppCommon			m_objCommon						= null;
    /**
     * Language code captured in onCreate; onResume compares the current code against it to decide
     * whether the activity must restart.
     */
    private String              m_strCurLanguageCd              = "";
    /**
     * Theme switch captured in onCreate and compared in onResume the same way as the language
     * code.
     */
    private boolean             m_ThemeSwitch                   = false;
    /**
     * Two grids of 42 inflated cells indexed [grid][week*7+weekday]; grid 0 sits in the calendar
     * users tap and grid 1 in the shadow layout.
     */
    private View[][]			m_lytCalendarDate;						// カレンダー表示エリアの配置View
    /**
     * Null until onCreate assigns Calendar.getInstance(); handlers either mutate it in place or
     * replace it, then refresh.
     */
    private Calendar            m_CurDate                       = null;	// 対象となる日付

    /**
     * Filled by updateCalendarDays with exactly 42 consecutive dates starting from the first grid
     * cell, so cell index iX maps directly to this list's index.
     */
    private List<Date>			m_lstCurCalendarDates			= new ArrayList<>(); // カレンダー対象となっている日付のリスト
    /**
     * These three maps are keyed by the GetDateStringFromDate form and hold, per calendar cell,
     * the first amount, the second amount and the memo count; RefreshContents seeds all 42 dates
     * with an empty string before filling them, so no value from a previous month survives.
     */
    private HashMap<String,String> m_objCalendarMap1			= new HashMap<>();
    private HashMap<String,String> m_objCalendarMap2			= new HashMap<>();
    private HashMap<String,String> m_objCalendarMapM			= new HashMap<>();

    /**
     * Date strings in yyyyMMdd form, filled once by RefreshHoliday; displayCalendar paints
     * matching cells in the Sunday color when the language code is Japanese.
     */
    private List<String>        m_lstHoliday			        = new ArrayList<>();    // 休日一覧

    private Button				m_btnDate						= null;
    private RecyclerView		m_lstShiwake					= null;
    private FrameLayout         m_lytCalendarPanel              = null;
    private ImageView           m_imgRaiser                     = null;
    private ImageView           m_imgLower                      = null;
    private LinearLayout        m_lytDailyMemo                  = null;
    /**
     * True while the calendar panel is collapsed by the raiser image; onResume reapplies it so the
     * collapsed state survives trips to other screens.
     */
    private boolean             m_isRaiser                      = false;
    /**
     * Index 0 holds lytCalendar, whose cells receive clicks and gestures; index 1 holds
     * lytCalendarShadow, which only displays.
     */
    private final LinearLayout[] m_lytCalendar                  = new LinearLayout[2];

    /**
     * Six week rows per grid, each given seven cells in onCreate.
     */
    private final LinearLayout[][] m_lytCalendarWeek            = new LinearLayout[2][6];
    private TotalingListView    m_lstTotaling                   = null;

    /**
     * Counters grow on every day-step tap and reset only when they reach MESSAGING_TAP_COUNT, so
     * they count all taps made in this activity instance, not only quick ones.
     */
    private int                 m_PrevTapCounter                = 0;
    private int                 m_NextTapCounter                = 0;

    // ListViewに表示するデータ
    private final ArrayList<HashMap<String, String>> m_aryTotalingBind = new ArrayList<HashMap<String, String>>();

    // ListViewの表示設定用データを一括取得
    private ArrayList<HashMap<String, String>> m_aryTotalingBase;

    // ***** Animation Section *****
    private static final int SWIPE_MIN_DISTANCE_DP         = 50;
    private static final int SWIPE_MAX_OFF_PATH_DP         = 50;
    private static final int SWIPE_THRESHOLD_VELOCITY      = 1500;
    /**
     * Duration in milliseconds of each month slide.
     */
    private static final int DURATION_CALENDAR             = 500;

    /**
     * Slide animations for month changes; their listeners set m_isAnimating, which blocks new
     * flings and cell clicks until the slide ends.
     */
    private TranslateAnimation  m_objPrevCalendarAnime;
    private TranslateAnimation  m_objNextCalendarAnime;
    private boolean             m_isAnimating                   = false;
    private GestureDetector     m_GestureDetector;
    /**
     * Gesture listener handed to m_GestureDetector; only onFling is overridden, so every other
     * gesture reports unhandled and taps reach the cell touch listener.
     */
    private final GestureDetector.OnGestureListener m_OnGestureListener =
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    try {
                        // Vertical travel is checked before any horizontal test, so diagonal drags
                        // never count as month swipes.
                        int yDist = (int)Math.abs(e1.getY() - e2.getY());
                        if (px2dp(MainActivity.this, yDist) > SWIPE_MAX_OFF_PATH_DP) return false;
                        // Positive only for a right-to-left drag; a rightward drag gives a
                        // negative value here, fails the distance test and falls through to the
                        // second check.
                        int diffActionLeft = (int)(e1.getX() - e2.getX());
                        int dpDistLeft = px2dp(MainActivity.this, diffActionLeft);
                        if (!m_isAnimating && dpDistLeft > SWIPE_MIN_DISTANCE_DP && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                            // displayCalendar(1) paints the shadow grid from the current date list
                            // before the slide starts; a failure here is swallowed so the month
                            // still changes.
                            try {
                                displayCalendar(1);
                                m_lytCalendar[0].startAnimation(m_objNextCalendarAnime);
                            } catch (Exception e) { }
                            // The month moves after the slide has started, then UpdateDateText and
                            // RefreshContents rebuild grid 0 for the new month. Calendar.add
                            // clamps the day, so the 31st moved into a 30-day month becomes the
                            // 30th.
                            m_CurDate.add(Calendar.MONTH, 1);
                            UpdateDateText();
                            RefreshContents();
                            return true;
                        }
                        // Mirror of the leftward case, measured in the other direction.
                        int diffActionRight = (int)(e2.getX() - e1.getX());
                        int dpDistRight = px2dp(MainActivity.this, diffActionRight);
                        if (!m_isAnimating && dpDistRight > SWIPE_MIN_DISTANCE_DP && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                            try {
                                displayCalendar(1);
                                m_lytCalendar[0].startAnimation(m_objPrevCalendarAnime);
                            } catch (Exception e) { }
                            m_CurDate.add(Calendar.MONTH, -1);
                            UpdateDateText();
                            RefreshContents();
                            return true;
                        }
                    } catch (Exception e) { }
                    // Returning false tells the touch listener the event was not a swipe, so an
                    // ACTION_UP can still become a click.
                    return false;
                }
            };

    /**
     * Converts pixels to dp by dividing by the display density and truncating toward zero; 150 px
     * at density 3.0 gives 50, which is not above the 50 dp limits.
     */
    private int px2dp(Context context, int px) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) ((float)px / density);
    }
    // ***** Animation Section End**** //

    // 設定項目の結果を受け取るための識別値(他の競合しないようにしてください。
    public static final int REQUESTCODE_MONTHLY      = 1;
    public static final int REQUESTCODE_DAILYSHIWAKE = 2;
    public static final int REQUESTCODE_REGISTER_NEW = 3;
    public static final int REQUESTCODE_DAILYMEMO    = 5;
    public static final int REQUESTCODE_COPYED       = 6;
    /**
     * Used for the settings, entry edit and share screens; onActivityResult has no branch for it,
     * so their return only triggers the final refresh.
     */
    public static final int REQUESTCODE_OTHER        = 99;
    /**
     * Shares the value 1 with REQUESTCODE_MONTHLY, but it is only passed to requestPermissions and
     * checked in onRequestPermissionsResult, a separate callback from onActivityResult.
     */
    public static final int REQUESTCODE_PERMISSIONS  = 1;
    /**
     * Number of day-step taps that triggers the hint toast about long presses.
     */
    public static final int MESSAGING_TAP_COUNT      = 10;
    // ***** Settings Section End **** //

    private ConsentForm m_objConsentForm;

    /**
     * Builds the screen once. The theme is applied before setContentView so the layout inflates
     * with it; shared settings and the database helper come next, then every view and listener,
     * and finally a kamoku reload and the first RefreshContents.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // 親要素を実行
        super.onCreate(savedInstanceState);
        // A theme failure is swallowed so creation continues with the default theme.
        try {
            AppCommon objCommon = (AppCommon) getApplication();
            objCommon.initTheme(this);
        } catch (Exception e) { }

        // 使用する画面レイアウトを設定
        setContentView(R.layout.activity_main);

        // ***** General Section Start *****
        m_objCommon = (AppCommon)getApplication();
        // Language and theme switch are snapshotted here so onResume can detect changes made in
        // the settings screen.
        m_objCommon.initLanguage(getBaseContext());
        m_strCurLanguageCd = m_objCommon.getLanguageCd();
        m_ThemeSwitch = m_objCommon.getThemeSwitch();
        m_objCommon.initCurrency();
        m_objCommon.initDispCalendar();
        // The database helper must exist before RefreshContents at the end of onCreate queries
        // through m_objCommon.
        m_objCommon.CreateDBHelper(this);
        // The consent check answers asynchronously; ads are set up from its callback, not here.
        checkConsentInfo();
        // ***** General Section End ******

        // ***** List Section Start *****
        // 明細一覧初期化
        m_lstShiwake = (RecyclerView) findViewById(R.id.lstShiwake);
        // Fixed size plus a linear layout; the divider uses a second LinearLayoutManager only to
        // read the default vertical orientation.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        m_lstShiwake.setHasFixedSize(true);
        m_lstShiwake.setLayoutManager(layoutManager);
        DividerItemDecoration deco = new DividerItemDecoration(m_lstShiwake.getContext(),
            new LinearLayoutManager(this).getOrientation());
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.bg_listview_divider);
        assert drawable != null;
        deco.setDrawable(drawable);
        m_lstShiwake.addItemDecoration(deco);

        m_lytDailyMemo = findViewById(R.id.lytDailyMemo);

        // ***** List Section End *********

        // ***** Calendar Section Start *****
        m_GestureDetector = new GestureDetector(this, m_OnGestureListener);
        m_lytCalendarPanel = findViewById(R.id.lytCalendarPanel);
        m_imgRaiser = findViewById(R.id.imgRaiser);
        m_imgLower = findViewById(R.id.imgLower);
        m_isRaiser = false;
        // Two grids of 42 cells, six weeks of seven days, enough for any month however late in the
        // week it starts.
        m_lytCalendarDate = new FrameLayout[2][42];
        // カレンダー配置コンテナをViewから取得
        m_lytCalendar[0] = m_lytCalendarPanel.findViewById(R.id.lytCalendar);
        m_lytCalendarWeek[0][0] = m_lytCalendar[0].findViewById(R.id.lytWeek1);
        m_lytCalendarWeek[0][1] = m_lytCalendar[0].findViewById(R.id.lytWeek2);
        m_lytCalendarWeek[0][2] = m_lytCalendar[0].findViewById(R.id.lytWeek3);
        m_lytCalendarWeek[0][3] = m_lytCalendar[0].findViewById(R.id.lytWeek4);
        m_lytCalendarWeek[0][4] = m_lytCalendar[0].findViewById(R.id.lytWeek5);
        m_lytCalendarWeek[0][5] = m_lytCalendar[0].findViewById(R.id.lytWeek6);
        m_lytCalendar[1] = m_lytCalendarPanel.findViewById(R.id.lytCalendarShadow);
        m_lytCalendarWeek[1][0] = m_lytCalendar[1].findViewById(R.id.lytWeekShadow1);
        m_lytCalendarWeek[1][1] = m_lytCalendar[1].findViewById(R.id.lytWeekShadow2);
        m_lytCalendarWeek[1][2] = m_lytCalendar[1].findViewById(R.id.lytWeekShadow3);
        m_lytCalendarWeek[1][3] = m_lytCalendar[1].findViewById(R.id.lytWeekShadow4);
        m_lytCalendarWeek[1][4] = m_lytCalendar[1].findViewById(R.id.lytWeekShadow5);
        m_lytCalendarWeek[1][5] = m_lytCalendar[1].findViewById(R.id.lytWeekShadow6);
        for (int i = 0; i < 6; i++)
        {
            for (int j = 0; j < 7; j++)
            {
                // 42個の配置View定義から配置View取得
                int iX = i * 7 + j;
                // カレンダー日付セルの配置View取得
                m_lytCalendarDate[0][iX] = getLayoutInflater().inflate(R.layout.cell_calendar, null);
                m_lytCalendarDate[1][iX] = getLayoutInflater().inflate(R.layout.cell_calendar, null);
                // カレンダー配置View領域指定
                LinearLayout.LayoutParams lytLp = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.MATCH_PARENT);
                lytLp.weight = 1;
                // View間を区切るために１スペースを開ける。
                lytLp.setMargins(1, 0, 0, 1);
                // The same params object is given to both grids' cells at this index.
                m_lytCalendarDate[0][iX].setLayoutParams(lytLp);
                m_lytCalendarDate[1][iX].setLayoutParams(lytLp);
                // 指定された領域を週の行レイアウトに追加
                m_lytCalendarWeek[0][i].addView(m_lytCalendarDate[0][iX]);
                m_lytCalendarWeek[1][i].addView(m_lytCalendarDate[1][iX]);
                // カレンダー領域押下を設定
                m_lytCalendarDate[0][iX].setOnClickListener(view -> {
                    // アニメーション中はクリックさせない
                    if (m_isAnimating) return;
                    // カレンダーのインデクス値から日付取得
                    Date dateCalendarDate = m_lstCurCalendarDates.get(iX);
                    // 選択日と現在日が異なる場合は、現在日を当該日付に変更して、画面更新
                    String strTarget = m_objCommon.GetDateStringFromDate(dateCalendarDate);
                    // Dates are compared as strings, so the time of day does not matter. Tapping
                    // the day already selected opens RegistActivity in mode 1 with all keys 0, the
                    // same call the register button makes; tapping any other cell only moves the
                    // selection there.
                    if (strTarget.equals(m_objCommon.GetDateString(m_CurDate))) {
                        // 同一日である場合は処理を行う
                        // 追加画面を呼び出す
                        Intent intent = new Intent(MainActivity.this, RegistActivity.class);
                        // 当日データを画面遷移のために設定する
                        m_objCommon.SetCurDate(m_CurDate);
                        // 画面遷移内容の識別情報を設定
                        intent.putExtra("RegistMode", 1);
                        intent.putExtra("Key1", 0);
                        intent.putExtra("Key2", 0);
                        intent.putExtra("Key3", 0);
                        // 登録画面を呼び出す
                        startActivityForResult(intent, REQUESTCODE_REGISTER_NEW);
                    } else {
                        // 当日以外を選択した場合は、その日を起点として遷移する
                        m_CurDate.setTime(dateCalendarDate);
                        UpdateDateText();
                        RefreshContents();
                    }
                });
                // Every touch goes to the gesture detector first. A fling that changed the month
                // makes onTouchEvent return true for its ACTION_UP, so the cell is not also
                // clicked; any other ACTION_UP becomes a click.
                m_lytCalendarDate[0][iX].setOnTouchListener((v, event) -> {
                    // タッチされた動作を取得し、処理されなかった場合(処理側でfalseが返却された場合)のみ発火
                    if (!m_GestureDetector.onTouchEvent(event))
                    {
                        // 取得したイベントが、指始め(DOWN)か指離れ(UP)かの取得
                        if (event.getAction() == MotionEvent.ACTION_UP)
                        {
                            v.performClick();
                        }
                    }
                    // Always returning true keeps the rest of the gesture's events coming to this
                    // cell.
                    return true;
                });
            }
        }

        m_isAnimating = false;
        // Previous-month slide starts one parent width to the left (-1) and ends in place; the
        // next-month slide below starts one width to the right (1). Only the X axis moves.
        m_objPrevCalendarAnime = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1, Animation.RELATIVE_TO_PARENT,
            0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
        m_objPrevCalendarAnime.setDuration(DURATION_CALENDAR);
        m_objPrevCalendarAnime.setRepeatCount(0);
        // The end transform stays applied after the slide, and the end position is the view's
        // resting place.
        m_objPrevCalendarAnime.setFillAfter(true);
        m_objPrevCalendarAnime.setAnimationListener(new Animation.AnimationListener()
        {
            @Override public void onAnimationStart(Animation animation)     { m_isAnimating = true; }
            @Override public void onAnimationRepeat(Animation animation) { }
            @Override public void onAnimationEnd(Animation animation)       { m_isAnimating = false; }
        });

        m_objNextCalendarAnime = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT,
            0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
        m_objNextCalendarAnime.setDuration(DURATION_CALENDAR);
        m_objNextCalendarAnime.setRepeatCount(0);
        m_objNextCalendarAnime.setFillAfter(true);
        m_objNextCalendarAnime.setAnimationListener(new Animation.AnimationListener()
        {
            @Override public void onAnimationStart(Animation animation)     { m_isAnimating = true; }
            @Override public void onAnimationRepeat(Animation animation) { }
            @Override public void onAnimationEnd(Animation animation)       { m_isAnimating = false; }
        });
        // ***** Calendar Section End ********

        // ***** Button Section Start ********
        m_lstTotaling    = findViewById(R.id.lstTotaling);
        m_btnDate        = findViewById(R.id.btnDate);
        Button btnPreDay = findViewById(R.id.btnPreDay);
        Button btnNxtDay = findViewById(R.id.btnNxtDay);
        Button btnRegist = findViewById(R.id.btnRegist);
        Button btnMonthly= findViewById(R.id.btnMonthly);
        Button btnShare  = findViewById(R.id.btnShare);
        Button btnSettings = findViewById(R.id.btnSettings);

        // 当日の日付を設定
        m_CurDate = Calendar.getInstance();
        // 日付に関するテキストを更新(日付、年、曜日)
        UpdateDateText();

        // 日付ボタン押下時、本日の日付に変更する
        m_btnDate.setOnClickListener(v -> {
            // 当日に戻す
            m_CurDate = Calendar.getInstance();
            // 日付に関するテキストを更新(日付、年、曜日)
            UpdateDateText();
            // 個別に設定した各種データ取得・更新処理
            RefreshContents();
        });
        // Long press opens a DatePickerDialog seeded with the selection; Calendar months are
        // 0-based on both sides, so month passes straight through.
        m_btnDate.setOnLongClickListener(v -> {
            // DatePickerDialogを表示する
            DatePickerDialog dialog = new DatePickerDialog(MainActivity.this,
                (view, year, month, dayOfMonth) -> {
                    // set replaces only year, month and day and keeps the current time fields.
                    m_CurDate.set(year, month, dayOfMonth);
                    // 日付に関するテキストを更新(日付、年、曜日)
                    UpdateDateText();
                    // 個別に設定した各種データ取得・更新処理
                    RefreshContents();
                },
                m_CurDate.get(Calendar.YEAR),
                m_CurDate.get(Calendar.MONTH),
                m_CurDate.get(Calendar.DAY_OF_MONTH)
            );
            dialog.show();
            // Returning true consumes the long press so the short click does not also reset to
            // today.
            return true;
        });

        // 前日
        btnPreDay.setOnClickListener(v -> {
            // 前日に移動
            m_CurDate.add(Calendar.DATE, -1);
            // 日付に関するテキストを更新(日付、年、曜日)
            UpdateDateText();
            // 個別に設定した各種データ取得・更新処理
            RefreshContents();
            // 連打を検知してメッセージ表示
            m_PrevTapCounter += 1;
            // With MESSAGING_TAP_COUNT at 10, the toast shows on the 10th, 20th, 30th previous-day
            // tap and so on.
            if (m_PrevTapCounter == MESSAGING_TAP_COUNT) {
                m_PrevTapCounter = 0;
                Toast.makeText(MainActivity.this, getString(R.string.msg_longtap_prevday), Toast.LENGTH_LONG).show();
            }
        });

        // 次の日
        btnNxtDay.setOnClickListener(v -> {
            // 翌日に移動
            m_CurDate.add(Calendar.DATE, 1);
            // 日付に関するテキストを更新(日付、年、曜日)
            UpdateDateText();
            // 各種データ取得・更新処理
            RefreshContents();
            // 連打を検知してメッセージ表示
            m_NextTapCounter += 1;
            // Same counting as the previous-day button, kept separately for next-day taps.
            if (m_NextTapCounter == MESSAGING_TAP_COUNT) {
                m_NextTapCounter = 0;
                Toast.makeText(MainActivity.this, getString(R.string.msg_longtap_nextday), Toast.LENGTH_LONG).show();
            }
        });

        // 前月
        btnPreDay.setOnLongClickListener(v -> {
            // 1か月前に移動
            m_CurDate.add(Calendar.MONTH, -1);
            // 日付に関するテキストを更新(日付、年、曜日)
            UpdateDateText();
            // 各種データ取得・更新処理
            RefreshContents();
            // Consuming the long press keeps the short-click handler from also stepping one day.
            return true;
        });

        // 翌月
        btnNxtDay.setOnLongClickListener(v -> {
            // 1か月後に移動
            m_CurDate.add(Calendar.MONTH, 1);
            // 日付に関するテキストを更新(日付、年、曜日)
            UpdateDateText();
            // 各種データ取得・更新処理
            RefreshContents();
            return true;
        });

        // 明細表示行のフリックを設定
        ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(
            0,
            ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int pos) {
                // The three keys are parsed from the view holder's key text views before the
                // dialog opens; non-numeric text throws here.
                ShiwakeViewHolder vHolder = (ShiwakeViewHolder)viewHolder;
                TextView    txtKey1   = vHolder.txtKey1;
                TextView    txtKey2   = vHolder.txtKey2;
                TextView    txtKey3   = vHolder.txtKey3;
                int         key1      = Integer.parseInt(txtKey1.getText().toString());
                int         key2      = Integer.parseInt(txtKey2.getText().toString());
                int         key3      = Integer.parseInt(txtKey3.getText().toString());
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
                alertDialog.setTitle(getString(R.string.delete));
                alertDialog.setMessage(getString(R.string.msg_confirm_delete_shiwake));
                // A delete failure is caught and reported with a toast instead of ending the app.
                alertDialog.setPositiveButton(
                    getString(R.string.ok),
                    (dialog, which) -> {
                        // OKボタン押下
                        try {
                            // 明細削除処理
                            m_objCommon.DeleteShiwake(key1, key2, key3);
                            RefreshContents();
                            // 成功メッセージ表示
                            Toast.makeText(MainActivity.this, getString(R.string.msg_delete_shiwake), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            // 失敗メッセージ
                            Toast.makeText(MainActivity.this, getString(R.string.msg_failed_delete_shiwake), Toast.LENGTH_SHORT).show();
                        }
                    });
                // Cancel and dismiss both call RefreshContents, which installs a fresh adapter and
                // so brings the swiped row back into view.
                alertDialog.setNegativeButton(
                    getString(R.string.cancel),
                    (dialog, which) -> RefreshContents());
                alertDialog.setOnCancelListener(dialog -> RefreshContents());
                alertDialog.create().show();
            }
        };
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(m_lstShiwake);

        // **** 合計一覧表示部の設定 Start(一覧表を開くと対象明細がポップアップ) ****
        m_lstTotaling.setOnItemClickListener((parent, view, position, id) -> {
            TextView txtKamokuCd		= view.findViewById(R.id.txtKamokuCd);
            TextView txtKamokuKbn		= view.findViewById(R.id.txtKamokuKbn);
            TextView txtKamokuName		= view.findViewById(R.id.txtKamokuName);
            String kamokuCd = txtKamokuCd.getText().toString();
            String kamokuKbn = txtKamokuKbn.getText().toString();
            String kamokuName = txtKamokuName.getText().toString();
            // 本日を起点として、日別明細表示画面を呼び出す
            if(kamokuCd.equals("")) {
                // 区分が無い行は処理しない
                if (kamokuKbn.equals("")) return;
                // 開閉状態を変更
                m_objCommon.toggleTotalingOpen(kamokuKbn);
                // 開閉状態に応じてデータを更新
                m_aryTotalingBind.clear();
                // Same filter as in RefreshContents: rows with a blank or missing code always
                // stay, coded rows stay only while their kbn is open. Closing kbn 4 drops every
                // coded row of kbn 4 and keeps its header, so it can be reopened.
                for (int i = 0; i < m_aryTotalingBase.size(); i++) {
                    String key = m_aryTotalingBase.get(i).get("txtKamokuCd");
                    String kbn = m_aryTotalingBase.get(i).get("txtKamokuKbn");
                    if (key != null && !key.equals("")) {
                        if (m_objCommon.isTotalingOpen(kbn)) {
                            m_aryTotalingBind.add(m_aryTotalingBase.get(i));
                        }
                    } else {
                        m_aryTotalingBind.add(m_aryTotalingBase.get(i));
                    }
                }
                // 更新されたデータを画面に反映
                ((SimpleAdapter)m_lstTotaling.getAdapter()).notifyDataSetChanged();
            }
            else {
                Intent intent = new Intent(MainActivity.this, DailyShiwakeActivity.class);
                // The date goes out in the GetDateString form; the child returns a YYYYMMDD extra
                // that onActivityResult parses with yyyyMMdd.
                intent.putExtra("YYYYMMDD", m_objCommon.GetDateString(m_CurDate));
                intent.putExtra("KamokuCd", kamokuCd);
                intent.putExtra("KamokuName", kamokuName);
                startActivityForResult(intent, REQUESTCODE_DAILYSHIWAKE);
            }
        });
        // **** 合計一覧表示部の設定 End  ****

        // 登録ボタンを選択時の処理
        btnRegist.setOnClickListener(view -> {
            // 追加画面を呼び出す
            Intent intent = new Intent(MainActivity.this, RegistActivity.class);
            // 当日データを画面遷移のために設定する
            m_objCommon.SetCurDate(m_CurDate);
            // 画面遷移内容の識別情報を設定
            intent.putExtra("RegistMode", 1);
            intent.putExtra("Key1", 0);
            intent.putExtra("Key2", 0);
            intent.putExtra("Key3", 0);
            // 登録画面を呼び出す
            startActivityForResult(intent, REQUESTCODE_REGISTER_NEW);
        });

        // 月次表ボタンを選択時の処理
        btnMonthly.setOnClickListener(v -> {
            Intent intent = new Intent(MainActivity.this, MonthlyActivity.class);
            // 当日データを画面遷移のために設定する
            m_objCommon.SetCurDate(m_CurDate);
            // 月次表画面へ遷移
            startActivityForResult(intent, REQUESTCODE_MONTHLY);
        });

        // 共有ボタンを選択時の処理
        btnShare.setOnClickListener(v -> {
            // パーミッション要求
            reqPermissions();
        });

        // 設定ボタンを選択時の処理
        btnSettings.setOnClickListener(v -> {
            // 設定画面への遷移
            Intent intent = new Intent(MainActivity.this, SettingActivity.class);
            startActivityForResult(intent, REQUESTCODE_OTHER);
        });

        // The raiser and lower images are exclusive toggles for the calendar panel, and m_isRaiser
        // records which is showing so onResume can restore it.
        m_imgRaiser.setOnClickListener(v -> {
            m_lytCalendarPanel.setVisibility(View.GONE);
            m_isRaiser = true;
            m_imgRaiser.setVisibility(View.GONE);
            m_imgLower.setVisibility(View.VISIBLE);
        });
        m_imgLower.setOnClickListener(v -> {
            m_lytCalendarPanel.setVisibility(View.VISIBLE);
            m_isRaiser = false;
            m_imgRaiser.setVisibility(View.VISIBLE);
            m_imgLower.setVisibility(View.GONE);
        });

        // The memo screen gets the selected date and returns a date that onActivityResult can jump
        // to.
        m_lytDailyMemo.setOnClickListener(v -> {
            // 日別メモ画面への遷移
            Intent intent = new Intent(MainActivity.this, DailyMemoActivity.class);
            // 対象日付を設定
            intent.putExtra("YYYYMMDD", m_objCommon.GetDateString(m_CurDate));
            startActivityForResult(intent, REQUESTCODE_DAILYMEMO);
        });
        // ***** Button Section End **********

        m_objCommon.RefreshKamokuList();
        RefreshContents();
    }

    /**
     * Runs after onCreate and on every return. It restarts the activity when the language or theme
     * switch changed, then reapplies the totals height, the holiday list, calendar and memo
     * visibility and the adjustment kamoku, each step in its own try so one failure does not skip
     * the rest.
     */
    @Override
    protected void onResume()
    {
        // 親要素を実行
        super.onResume();
        boolean isLanguageChanged = false;
        String strLanguageCd = m_objCommon.getLanguageCd();
        // A restart reuses the launching intent without animation; finish then startActivity gives
        // a fresh instance that reads language and theme again in attachBaseContext and onCreate.
        if (!strLanguageCd.equals(m_strCurLanguageCd)) {
            isLanguageChanged = true;
            m_strCurLanguageCd = strLanguageCd;
            // 言語が変更されている場合は自画面(再起動)
            Intent intent = getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            finish();
            startActivity(intent);
        }
        // テーマ切替を検知した場合も自画面(再起動)
        boolean ThemeSwitch = m_objCommon.getThemeSwitch();
        // The theme check is skipped when a language restart was already issued, so at most one
        // restart starts per resume; the remaining steps still run on the finishing instance.
        if (!isLanguageChanged && ThemeSwitch != m_ThemeSwitch) {
            m_ThemeSwitch = ThemeSwitch;
            Intent intent = getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            finish();
            startActivity(intent);
        }
        // 合計一覧の最大高さを設定
        try {
            // Totals list height is a share of the display height: 7/11 when isHSummary is set,
            // otherwise 4/11. For 2200 px that gives 1400 px or 800 px; multiplying before
            // dividing keeps integer division from losing precision early.
            boolean isHSummary = m_objCommon.isHSummary();
            int iHeight = m_objCommon.getDisplayHeight(this);
            iHeight = isHSummary ? iHeight * 7 / 11 : iHeight * 4 / 11;
            m_lstTotaling.setMaxHeight(iHeight);
        } catch (Exception e) { }

        // 各種設定
        try {
            // The holiday list is loaded only when the calendar is shown, and RefreshHoliday
            // itself fills it once.
            if (m_objCommon.isDispCalendar()) RefreshHoliday();
        } catch (Exception e) { }
        try {
            // Calendar visibility follows the setting and the saved collapse state.
            // RefreshContents runs only in the calendar branch here, so with the calendar off a
            // resume does not rebuild the lists.
            if (m_objCommon.isDispCalendar()) {
                if (m_isRaiser) {
                    m_lytCalendarPanel.setVisibility(View.GONE);
                    m_imgRaiser.setVisibility(View.GONE);
                    m_imgLower.setVisibility(View.VISIBLE);
                } else {
                    m_lytCalendarPanel.setVisibility(View.VISIBLE);
                    m_imgRaiser.setVisibility(View.VISIBLE);
                    m_imgLower.setVisibility(View.GONE);
                }
                RefreshContents();
            } else {
                m_lytCalendarPanel.setVisibility(View.GONE);
                m_imgRaiser.setVisibility(View.GONE);
                m_imgLower.setVisibility(View.GONE);
            }
        } catch (Exception e) { }
        try {
            // Memo row visibility follows the daily memo setting on every resume.
            if (m_objCommon.isUseDailyMemo()) {
                m_lytDailyMemo.setVisibility(View.VISIBLE);
            } else {
                m_lytDailyMemo.setVisibility(View.GONE);
            }
        } catch (Exception e) { }
        try {
            // Adjustment kamoku are created on every resume; errors are swallowed.
            m_objCommon.CreateAdjustKamoku();
        } catch (Exception e) { }
    }

    /**
     * 子画面から親画面の戻るための処理
     *
     * @param requestCode 親画面から設定された要求コード
     * @param resultCode  子画面で設定された結果コード
     * @param data        子画面で設定されたインテント
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 前処理
        super.onActivityResult(requestCode, resultCode, data);

        // Daily detail, memo, monthly and copy screens all return a YYYYMMDD extra. On RESULT_OK
        // with a parseable date the selection jumps there, refreshes and returns; any other
        // outcome for these codes returns with no refresh at all.
        if (requestCode == REQUESTCODE_DAILYSHIWAKE || requestCode == REQUESTCODE_DAILYMEMO)
        {
            if (resultCode != Activity.RESULT_OK) return;
            if (data == null) return;
            String strDate = data.getStringExtra("YYYYMMDD");
            Calendar cal = m_objCommon.GetCalendar(strDate, "yyyyMMdd");
            if(cal == null) return;
            m_CurDate = cal;
            // 日付に関するテキストを更新(日付、年、曜日)
            UpdateDateText();
            // 個別に設定した各種データ取得・更新処理
            RefreshContents();
            return;
        }

        if (requestCode == REQUESTCODE_MONTHLY)
        {
            if (resultCode != Activity.RESULT_OK) return;
            if (data == null) return;
            String strDate = data.getStringExtra("YYYYMMDD");
            Calendar cal = m_objCommon.GetCalendar(strDate, "yyyyMMdd");
            if(cal == null) return;
            m_CurDate = cal;
            // 日付に関するテキストを更新(日付、年、曜日)
            UpdateDateText();
            // 個別に設定した各種データ取得・更新処理
            RefreshContents();
            return;
        }

        if (requestCode == REQUESTCODE_COPYED)
        {
            if (resultCode != Activity.RESULT_OK) return;
            if (data == null) return;
            String strDate = data.getStringExtra("YYYYMMDD");
            Calendar cal = m_objCommon.GetCalendar(strDate, "yyyyMMdd");
            if(cal == null) return;
            m_CurDate = cal;
            // 日付に関するテキストを更新(日付、年、曜日)
            UpdateDateText();
            // 個別に設定した各種データ取得・更新処理
            RefreshContents();
            return;
        }

        // Register results reach this block whatever their result code: on first use the help
        // dialog shows, otherwise the register count drives the review prompts. The refresh after
        // this block also serves request codes none of these blocks match, such as
        // REQUESTCODE_OTHER.
        if (requestCode == REQUESTCODE_REGISTER_NEW)
        {
            // 初回利用のみの処理を実行
            try {
                // 初回利用かを確認
                if (m_objCommon.isFirstRegister())
                {
                    // 本画面の初回表示時の処理
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
                    alertDialog.setTitle(getString(R.string.notice));
                    alertDialog.setMessage(getString(R.string.msg_operation_help));
                    alertDialog.setPositiveButton(
                            getString(R.string.ok),
                            (dialog, which) -> {
                            });
                    alertDialog.create().show();
                }
                else
                {
                    // addRegisterCount returns the updated count. At 40, 70 and 100 a dialog
                    // offers the store page; above 100 every 50th registration asks the in-app
                    // review API directly.
                    int count = m_objCommon.addRegisterCount();
                    if (count == 40 || count == 70 || count == 100) {
                        // 40回、70回及び100回の時はレビュー実施確認をAlertDialogにて行う。
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getString(R.string.request_review));
                        builder.setMessage(getString(R.string.msg_request_review));
                        builder.setPositiveButton(getString(R.string.do_review),
                                (dialog, which) -> showReviewDisplay());
                        builder.setNegativeButton(getString(R.string.later), (dialog, which) -> { });
                        builder.setOnCancelListener(dialog -> { });
                        builder.create().show();
                    } else if (count > 100 && count % 50 == 0) {
                        try {
                            // requestReviewFlow is asynchronous; only a successful request
                            // launches the review flow, and the flow's own outcome is ignored.
                            ReviewManager manager = ReviewManagerFactory.create(this);
                            com.google.android.play.core.tasks.Task<ReviewInfo> request = manager.requestReviewFlow();
                            request.addOnCompleteListener(task -> {
                                if (task.isSuccessful()) {
                                    ReviewInfo reviewInfo = task.getResult();
                                    com.google.android.play.core.tasks.Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
                                    flow.addOnCompleteListener(task1 -> { });
                                }
                            });
                        } catch (Exception e) { }
                        if (count > 500) {
                            m_objCommon.setRegisterCount(-1);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        // 画面再表示を行う
        RefreshContents();
    }

    /**
     * Sets the register count to -1, then opens the store page with the market scheme. If starting
     * that throws, for example when nothing handles the scheme, it retries with the Google Play
     * web page for the same package; a second failure is swallowed.
     */
    private void showReviewDisplay() {
        m_objCommon.setRegisterCount(-1);
        // 使用者が希望する場合にはストアを表示する。
        try {
            String packageName = getPackageName();
            Intent i = new Intent(Intent.ACTION_VIEW);
            try {
                i.setData(Uri.parse("market://details?id=" + packageName));
                startActivity(i);
            } catch (Exception e) {
                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                startActivity(i);
            }
        } catch (Exception e) {
        }
    }
    // **** Android Lifecycle Section End **

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, so it reads the language straight from the DARUMA_SHARED
        // preferences rather than through AppCommon; super comes first because reading preferences
        // needs the base context. The stored code, or the device's language-country pair when it
        // is empty, is split on '-' and only the language part kept, while the country always
        // comes from the current default locale.
        super.attachBaseContext(base);
        try {
            SharedPreferences pref = getSharedPreferences("DARUMA_SHARED", Context.MODE_PRIVATE);
            String languageCd = pref.getString("LanguageCd", "");
            String language = languageCd.equals("") ?
                    Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry(): languageCd;
            String[] arrLanguageCd = language.split("-");
            String lang = arrLanguageCd[0];
            String country = Locale.getDefault().getCountry();
            Locale newLocale = new Locale(lang, country);
            Locale.setDefault(newLocale);
            // updateConfiguration changes the base context's resources in place, so strings loaded
            // afterwards in this activity use the new locale.
            Configuration config = getBaseContext().getResources().getConfiguration();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                config.setLocale(newLocale);
            }
            else {
                //noinspection deprecation
                config.locale = newLocale;
            }
            getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
        } catch (Exception e) { }
    }

    // **** Relation Function Section Start ****
    /**
     * 日付に関するテキストを更新(日付、年、曜日)
     */
    private void UpdateDateText()
    {
        // Button text has two lines: GetYearYYYY and then GetDayWeekString, both for m_CurDate.
        String strDate = m_objCommon.GetYearYYYY(m_CurDate) + "\n" + m_objCommon.GetDayWeekString(m_CurDate);
        m_btnDate.setText(strDate);
    }

    /**
     * 個別に設定したデータ取得・更新処理
     */
	public void RefreshContents()
	{
        // 当日明細の情報表示
        final ShiwakeViewAdapter adapter = new ShiwakeViewAdapter(createShiwakeDataset()) {
            // Tapping an entry opens RegistActivity in mode 2 with the row's three keys. A long
            // press asks first and then opens mode 3 with REQUESTCODE_COPYED, so the date the copy
            // lands on comes back through onActivityResult.
            @Override
            public void onItemClick(View view, int position) {
                super.onItemClick(view, position);
                // 選択行から日別明細のキーを取得
                TextView txtKey1	= view.findViewById(R.id.txtKey1);
                TextView txtKey2	= view.findViewById(R.id.txtKey2);
                TextView txtKey3	= view.findViewById(R.id.txtKey3);
                // 追加画面を呼び出す
                Intent intent = new Intent(MainActivity.this, RegistActivity.class);
                // 当日データを画面遷移のために設定する
                m_objCommon.SetCurDate(m_CurDate);
                // 画面遷移内容の識別情報を設定
                intent.putExtra("RegistMode", 2);
                // Requires the key views to hold plain numeric String text; both the cast and
                // parseInt throw otherwise.
                intent.putExtra("Key1", Integer.parseInt((String)(txtKey1.getText())));
                intent.putExtra("Key2", Integer.parseInt((String)(txtKey2.getText())));
                intent.putExtra("Key3", Integer.parseInt((String)(txtKey3.getText())));
                // 登録画面を呼び出す
                startActivityForResult(intent, REQUESTCODE_OTHER);
            }

            @Override
            public void onItemLongClick(View view, int position) {
                super.onItemLongClick(view, position);
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
                alertDialog.setTitle(getString(R.string.copy));
                alertDialog.setMessage(getString(R.string.msg_confirm_copy_shiwake));
                alertDialog.setPositiveButton(
                        getString(R.string.ok),
                        (dialog, which) -> {
                            // OKボタン押下
                            try {
                                // 選択行から日別明細のキーを取得
                                TextView txtKey1	= view.findViewById(R.id.txtKey1);
                                TextView txtKey2	= view.findViewById(R.id.txtKey2);
                                TextView txtKey3	= view.findViewById(R.id.txtKey3);
                                // 追加画面を呼び出す
                                Intent intent = new Intent(MainActivity.this, RegistActivity.class);
                                // 当日データを画面遷移のために設定する
                                m_objCommon.SetCurDate(m_CurDate);
                                // 画面遷移内容の識別情報を設定
                                intent.putExtra("RegistMode", 3);
                                intent.putExtra("Key1", Integer.parseInt((String)(txtKey1.getText())));
                                intent.putExtra("Key2", Integer.parseInt((String)(txtKey2.getText())));
                                intent.putExtra("Key3", Integer.parseInt((String)(txtKey3.getText())));
                                // 登録画面を呼び出す
                                startActivityForResult(intent, REQUESTCODE_COPYED);
                            } catch (Exception e) { }
                        });
                alertDialog.setNegativeButton(
                        getString(R.string.cancel),
                        (dialog, which) -> {
                            // nop
                        });
                alertDialog.create().show();
            }
        };
        // A new adapter replaces the old one on every refresh, so row state such as a pending
        // swipe is dropped.
        m_lstShiwake.setAdapter(adapter);

        // カレンダー表示の設定を確認する
        boolean bGetCalendarAmount = m_objCommon.isDispCalendar();
        // Calendar data is built only when the calendar is shown. The grid is recomputed first
        // because the amount and memo queries take its first and last dates, indexes 0 and 41, as
        // their range; any exception skips the rest of the calendar update and leaves the previous
        // cell texts.
        if (bGetCalendarAmount) {
            try {
                // カレンダーを更新
                updateCalendarDays(m_CurDate);
                // カレンダー表示のための金額合計を取得
                ArrayList<HashMap<String, String>> calendarAmounts =
                        m_objCommon.GetCalendarAmount(m_lstCurCalendarDates.get(0), m_lstCurCalendarDates.get(41));
                ArrayList<HashMap<String, String>> calendarMemo =
                        m_objCommon.GetCalendarMemo(m_lstCurCalendarDates.get(0), m_lstCurCalendarDates.get(41));
                m_objCalendarMap1.clear();
                m_objCalendarMap2.clear();
                m_objCalendarMapM.clear();
                // Every visible date gets an empty entry first, so days without data show blanks
                // instead of values from earlier grids.
                for (int i = 0; i < 42; i++) {
                    String date = m_objCommon.GetDateStringFromDate(m_lstCurCalendarDates.get(i));
                    m_objCalendarMap1.put(date, "");
                    m_objCalendarMap2.put(date, "");
                    m_objCalendarMapM.put(date, "");
                }
                // Query rows overwrite the blanks through their txtYYYYMMDD value, which must
                // match the GetDateStringFromDate form to reach a cell; a row for a date outside
                // the grid is stored but never shown.
                for (int i = 0; i < calendarAmounts.size(); i++) {
                    String date = calendarAmounts.get(i).get("txtYYYYMMDD");
                    String amount1 = calendarAmounts.get(i).get("txtAmount1");
                    String amount2 = calendarAmounts.get(i).get("txtAmount2");
                    m_objCalendarMap1.put(date, amount1);
                    m_objCalendarMap2.put(date, amount2);
                }
                // Memo counts go into their own map the same way and are read as integers in
                // displayCalendar.
                for (int i = 0; i < calendarMemo.size(); i++) {
                    String date = calendarMemo.get(i).get("txtYYYYMMDD");
                    String memoCount = calendarMemo.get(i).get("txtMemoCount");
                    m_objCalendarMapM.put(date, memoCount);
                }
                // カレンダーの取引データ登録状態を表示
                displayCalendar();
            } catch (Exception e) {
            }
        }

        // **** 合計一覧表示部の設定 Start ****
        // ListView(※)に表示しているデータを作成
        m_aryTotalingBase = m_objCommon.GetTotaling(m_CurDate);
        m_aryTotalingBind.clear();
        for (int i=0; i<m_aryTotalingBase.size(); i++)
        {
            String key = m_aryTotalingBase.get(i).get("txtKamokuCd");
            String kbn = m_aryTotalingBase.get(i).get("txtKamokuKbn");
            if (key != null && ! key.equals("")) {
                // 科目項目の場合は開閉状態を確認
                if (m_objCommon.isTotalingOpen(kbn)) {
                    m_aryTotalingBind.add(m_aryTotalingBase.get(i));
                }
            } else {
                // 科目以外はそのまま表示
                m_aryTotalingBind.add(m_aryTotalingBase.get(i));
            }
        }
        // ListViewの項目とData用のキーを指定
        String[] from = {
                "txtKamokuCd", "txtKamokuKbn",
                "txtKamokuName", "txtAmount", "txtAmountInt"
        };
        // from and to are paired by position: each map key is copied into the view id at the same
        // index in row_totaling.
        int[] to = {
                R.id.txtKamokuCd, R.id.txtKamokuKbn,
                R.id.txtKamokuName, R.id.txtAmount, R.id.txtAmountInt
        };
        // SimpleAdapterを生成し、リスト表示部に設定
        SimpleAdapter madapter = new SimpleAdapter(MainActivity.this,
                m_aryTotalingBind,R.layout.row_totaling, from, to){
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent)
            {
                // SimpleAdapter binds the five texts first; the row is then restyled from those
                // bound texts. Both branches set every style property because convertView may be a
                // recycled row styled for the other kind.
                View row = super.getView(position, convertView, parent);

                TextView		txtKamokuCd		= row.findViewById(R.id.txtKamokuCd);
                TextView		txtKamokuKbn	= row.findViewById(R.id.txtKamokuKbn);
                ImageView       imgToggle        = row.findViewById(R.id.imgToggle);
                TextView		txtKamokuName	= row.findViewById(R.id.txtKamokuName);
                TextView		txtAmount		= row.findViewById(R.id.txtAmount);
                TextView        txtAmountInt    = row.findViewById(R.id.txtAmountInt);
                ProgressBar     barYosan        = row.findViewById(R.id.barYosan);
                barYosan.setVisibility(View.INVISIBLE);
                // A blank code marks a header or summary row, drawn with the theme's top colors
                // and the middle text size. A header with a kbn shows the toggle image, enabled
                // only while its group is closed.
                if (txtKamokuCd.getText().equals("")) {
                    // 科目コードがブランクの項目の場合、特別な背景色を設定
                    if (txtKamokuKbn.getText().equals("")) {
                        imgToggle.setVisibility(View.INVISIBLE);
                    } else {
                        // 特別科目の場合はトグルボタンを状態に応じて設定
                        boolean isOpen = m_objCommon.isTotalingOpen(txtKamokuKbn.getText().toString());
                        imgToggle.setEnabled(!isOpen);
                        imgToggle.setVisibility(View.VISIBLE);
                    }
                    // The theme attributes resolve to color resource ids, which ContextCompat then
                    // turns into colors.
                    TypedValue bgTypeValue = new TypedValue();
                    TypedValue frTypeValue = new TypedValue();
                    getTheme().resolveAttribute(R.attr.bg_totaling_top, bgTypeValue, true);
                    getTheme().resolveAttribute(R.attr.fr_totaling_top, frTypeValue, true);
                    row.setBackgroundColor(ContextCompat.getColor(MainActivity.this, bgTypeValue.resourceId));
                    txtKamokuName.setBackgroundColor(ContextCompat.getColor(MainActivity.this, bgTypeValue.resourceId));
                    txtAmount.setBackgroundColor(ContextCompat.getColor(MainActivity.this, bgTypeValue.resourceId));
                    txtKamokuName.setTextColor(ContextCompat.getColor(MainActivity.this, frTypeValue.resourceId));
                    txtAmount.setTextColor(ContextCompat.getColor(MainActivity.this, frTypeValue.resourceId));
                    txtKamokuName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimension(R.dimen.row_middle_text_size));
                    txtAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimension(R.dimen.row_middle_text_size));
                } else {
                    // 科目コードが設定された項目の場合、特定にトグルボタンを非表示化
                    imgToggle.setVisibility(View.INVISIBLE);
                    // Coded rows reset the background, text colors, sizes and toggle a recycled
                    // header row may still carry.
                    row.setBackgroundResource(R.drawable.bg_listview_base);
                    txtKamokuName.setBackgroundResource(0);
                    txtAmount.setBackgroundResource(0);
                    txtKamokuName.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.fr_base));
                    txtAmount.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.fr_base));
                    txtKamokuName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimension(R.dimen.row_small_text_size));
                    txtAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimension(R.dimen.row_small_text_size));
                    // 予算
                    try {

                        TypedValue yBaseType = new TypedValue();
                        TypedValue yOKType = new TypedValue();
                        TypedValue yNGType = new TypedValue();
                        getTheme().resolveAttribute(R.attr.yosan_bar_base, yBaseType, true);
                        getTheme().resolveAttribute(R.attr.yosan_bar_ok, yOKType, true);
                        getTheme().resolveAttribute(R.attr.yosan_bar_ng, yNGType, true);
                        // The amount comes from the integer text column and the budget from
                        // GetYosanAmount. rate is the unspent share, 100 - amount*100/yosan
                        // floored at 0: amount 3000 of 10000 gives 70, and 12000 gives -20, which
                        // becomes 0. The bar stays hidden when the budget is 0 or less or when
                        // parsing fails.
                        int amount = Integer.parseInt(txtAmountInt.getText().toString());
                        int yosan = m_objCommon.GetYosanAmount(txtKamokuCd.getText().toString());
                        // Layer 0 of the progress drawable is tinted with the OK or NG color and
                        // layer 1 with the base color.
                        LayerDrawable d = (LayerDrawable) barYosan.getProgressDrawable();
                        Drawable d1 = d.getDrawable(0);
                        Drawable d2 = d.getDrawable(1);
                        d2.setColorFilter(ContextCompat.getColor(MainActivity.this, yBaseType.resourceId), PorterDuff.Mode.SRC_IN);
                        if (yosan > 0) {
                            int yosanTyp = yNGType.resourceId;
                            int rate = 100 - amount * 100 / yosan;
                            if (rate < 0) rate = 0;
                            // The default is NG. Kbn 3 turns OK once the amount reaches the
                            // budget, kbn 4 while it stays at or under it, and other kbns stay NG;
                            // kbn 4 with 9000 of 10000 is OK with rate 10.
                            switch (txtKamokuKbn.getText().toString()) {
                                case "3":
                                    // 収入
                                    if (amount >= yosan) {
                                        yosanTyp = yOKType.resourceId;
                                    }
                                    break;
                                case "4":
                                    // 支出
                                    if (amount <= yosan) {
                                        yosanTyp = yOKType.resourceId;
                                    }
                                    break;
                            }
                            d1.setColorFilter(
                                    ContextCompat.getColor(MainActivity.this, yosanTyp),
                                    PorterDuff.Mode.SRC_IN);
                            barYosan.setProgress(rate);
                            barYosan.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                    }
                }
                return row;
            }
        };
        m_lstTotaling.setAdapter(madapter);
        // The totals list scrolls back to the top after each rebind.
        m_lstTotaling.setSelection(0);

        try {
            TextView txtMemoCount = m_lytDailyMemo.findViewById(R.id.txtMemoCount);
            // Memo row text is the GetCalendarMemoCount value followed by the counter suffix
            // string.
            txtMemoCount.setText(m_objCommon.GetCalendarMemoCount(m_CurDate) + getString(R.string.dailymemo_counter));
        } catch (Exception e) { }
    }

    /**
     * The no-argument form paints the visible grid 0; onFling passes 1 to paint the shadow grid.
     */
    private void displayCalendar() { displayCalendar(0); }
    /**
     * Paints grid i from m_lstCurCalendarDates and the three date maps, so updateCalendarDays and
     * the map filling must run first for current data to show. Each cell gets its day number, both
     * amounts, the memo mark, a background set by month membership and selection, and a weekday
     * text color.
     */
    private void displayCalendar(int i) {
        // Holiday coloring applies only when the stored language code equals the ja-JP code built
        // here from the Locale constants.
        boolean isJapanese = m_objCommon.getLanguageCd().equals(
                Locale.JAPANESE.getLanguage() + "-" + Locale.JAPAN.getCountry());
        // The closing period is fetched once for the whole grid and handed to isCurrentMonth for
        // every cell.
        HashMap<String,String> maKesn = m_objCommon.GetClosingMonth(m_CurDate);
        for (int j = 0; j < 42; j++) {
            Date baseDate = m_lstCurCalendarDates.get(j);
            // Day number without a leading zero; Locale.US keeps the digits ASCII.
            String text = new SimpleDateFormat("d", Locale.US).format(baseDate);
            View darumaView = m_lytCalendarDate[i][j];

            // The real current date is underlined, whatever date is selected.
            if (DateUtils.isToday(baseDate.getTime())){
                text = "<u>" + text + "</u>";
            }
            TextView txtDate = (TextView)(darumaView.findViewById(R.id.txtDate));
            // fromHtml turns the u tag into an underline span.
            txtDate.setText(Html.fromHtml(text));

            String date = m_objCommon.GetDateStringFromDate(baseDate);
            // A date missing from the maps yields null, which the TextView shows as empty text.
            String amount1 = m_objCalendarMap1.get(date);
            String amount2 = m_objCalendarMap2.get(date);
            TextView txtAmount1 = (TextView)(darumaView.findViewById(R.id.txtAmount1));
            TextView txtAmount2 = (TextView)(darumaView.findViewById(R.id.txtAmount2));
            txtAmount1.setText(amount1);
            txtAmount2.setText(amount2);

            TextView txtMemoMark = darumaView.findViewById(R.id.txtMemoMark);
            try {
                txtMemoMark.setText("");
                String strMemoCount = m_objCalendarMapM.get(date);
                // The mark shows only for a positive count; a blank or non-numeric count throws in
                // parseInt and is caught, leaving the mark cleared.
                if (strMemoCount != null && Integer.parseInt(strMemoCount) > 0) {
                    txtMemoMark.setText(getString(R.string.dailymemo_mark));
                }
            } catch (Exception e) { }

            // カレンダー項目の背景色を設定(当月とそれ以外)
            if (isCurrentMonth(baseDate, maKesn)) {
                // 当月の場合は選択日とそれ以外で背景を切り替える
                if (isCurrentDate(baseDate))
                    darumaView.setBackgroundResource(R.drawable.bg_calendar_date_cur);
                else
                    darumaView.setBackgroundResource(R.drawable.bg_calendar_date);
            }
            else darumaView.setBackgroundResource(R.drawable.bg_calendar_date_dis);

            // 土日及び休日の文字色を設定
            int resId = R.color.fr_calendar_weekday;
            // Compared with Calendar.SUNDAY and SATURDAY, so GetDayOfWeek must use Calendar's 1 to
            // 7 numbering; other days keep the weekday color.
            int iDow = m_objCommon.GetDayOfWeek(baseDate);
            switch (iDow) {
                case Calendar.SUNDAY: resId = R.color.fr_calendar_sunday; break;
                case Calendar.SATURDAY: resId = R.color.fr_calendar_saturday; break;
            }
            int textColor = ContextCompat.getColor(this, resId);
            // Holidays override the weekday color with the Sunday color, including holidays that
            // fall on a Saturday.
            if (isJapanese) {
                // 日本固有の休日設定を読み込む
                if (m_lstHoliday.contains(date)) textColor = ContextCompat.getColor(this, R.color.fr_calendar_sunday);
            }
            txtDate.setTextColor(textColor);
        }
    }

    /**
     * 当日明細の表示項目を取得して返却
     */
    private List<ShiwakeRow> createShiwakeDataset() {
        // ListViewに表示するデータ
        List<ShiwakeRow> dataset = new ArrayList<>();

        // Copies each GetShiwake row into a ShiwakeRow by key name; an empty result gives an empty
        // list and an empty entry list on screen.
        ArrayList<HashMap<String, String>> resultArray = m_objCommon.GetShiwake(m_CurDate);
        for (int i=0; i<resultArray.size(); i++) {
            // 行情報生成
            ShiwakeRow clsRow = new ShiwakeRow();
            clsRow.setTxtKey1(resultArray.get(i).get("txtKey1"));
            clsRow.setTxtKey2(resultArray.get(i).get("txtKey2"));
            clsRow.setTxtKey3(resultArray.get(i).get("txtKey3"));
            clsRow.setTxtShiwake(resultArray.get(i).get("txtShiwake"));
            clsRow.setTxtAmount(resultArray.get(i).get("txtAmount"));
            clsRow.setTxtMemo(resultArray.get(i).get("txtMemo"));
            dataset.add(clsRow);
        }
        return dataset;
    }

    /**
     * カレンダーデータを更新
     * @param calCurrent    基準となる日付
     */
    private void updateCalendarDays(Calendar calCurrent)
    {
        // 現在の日付が含まれている年月を特定してから、年月の1日となっている月初日を取得
        m_lstCurCalendarDates.clear();
        // The grid starts from the closing period's start date when start-date mode is on and
        // GetClosingMonth returns a map, and from the first of the calendar month otherwise.
        Calendar firstMonthDay;
        if (m_objCommon.getStaDateEnable()) {
            // 締め期間を取得
            HashMap<String,String> maKesn = m_objCommon.GetClosingMonth(
                calCurrent);
            if (maKesn != null) {
                // 締め期間が取得できた場合は、その開始日を起点とする
                firstMonthDay = m_objCommon.GetCalendar(maKesn.get("STA_DATE"), "yyyyMMdd");
            } else {
                // 無い場合は暦通り設定
                firstMonthDay = Calendar.getInstance();
                firstMonthDay.setTime(calCurrent.getTime());
                firstMonthDay.set(Calendar.DAY_OF_MONTH, 1);
            }
        } else {
            // 開始日の設定を利用しない場合も暦通り設定
            firstMonthDay = Calendar.getInstance();
            firstMonthDay.setTime(calCurrent.getTime());
            firstMonthDay.set(Calendar.DAY_OF_MONTH, 1);
        }

        // その後、前年・月の月末までを含むように最初の週を生成
        int dayOfWeek = firstMonthDay.get(Calendar.DAY_OF_WEEK);
        firstMonthDay.add(Calendar.DATE, 0 - (dayOfWeek - 1));

        // 取得した週をカレンダー表示項目に設定
        for (int i = 0; i < 42; i++)
        {
            // getTime returns a new Date each time, so the following add does not change entries
            // already stored; 42 steps cover six full weeks.
            m_lstCurCalendarDates.add(firstMonthDay.getTime());
            firstMonthDay.add(Calendar.DATE, 1);
        }
    }

    /**
     * 指定が当月データかを判断する
     *
     * @param checkDate 対象日時
     * @return true:当月データ false:それ以外
     */
    private boolean isCurrentMonth(Date checkDate, HashMap<String,String> maKesn) {
        // With start-date mode on and a closing period, a cell counts as current when its yyyyMMdd
        // number lies between STA_DATE and END_DATE inclusive; fixed-width yyyyMMdd numbers order
        // the same way as the dates. Without a period, or when parsing fails, year and month are
        // compared with m_CurDate instead.
        if (m_objCommon.getStaDateEnable() && maKesn != null) {
            try {
                // 締め期間が取得できた場合は、開始日から終了日までを当月とする
                int iSTA = Integer.parseInt(
                    Objects.requireNonNull(maKesn.get("STA_DATE")));
                int iEND = Integer.parseInt(
                    Objects.requireNonNull(maKesn.get("END_DATE")));
                int iCHK =
                        Integer.parseInt(m_objCommon.GetDateStringFromDate(checkDate));
                return iCHK >= iSTA && iCHK <= iEND;
            } catch (Exception e) {
                // 例外発生時は通常の処理を適用
            }
        }
        SimpleDateFormat cf = new SimpleDateFormat("yyyyMM", Locale.US);
        return cf.format(m_CurDate.getTime()).equals(cf.format(checkDate));
    }

    /**
     * 本日データか否かを判断
     *
     * @param checkDate 対象日時
     * @return true:本日データ false:それ以外
     */
    private boolean isCurrentDate(Date checkDate) {
        // Only year, month and day are compared, so time-of-day differences between cell dates and
        // m_CurDate do not matter.
        SimpleDateFormat cf = new SimpleDateFormat("yyyyMMdd", Locale.US);
        return cf.format(m_CurDate.getTime()).equals(cf.format(checkDate));
    }

    private void RefreshHoliday() {
        // Fills the list only once per activity instance; later calls return at once because it is
        // no longer empty. Entries are matched against GetDateStringFromDate keys in
        // displayCalendar, so dates in years not listed here are never colored as holidays.
        if (m_lstHoliday.size() > 0) return;
        // 2021
        m_lstHoliday.add("20210101");
        m_lstHoliday.add("20210111");
        m_lstHoliday.add("20210211");
        m_lstHoliday.add("20210223");
        m_lstHoliday.add("20210320");
        m_lstHoliday.add("20210429");
        m_lstHoliday.add("20210503");
        m_lstHoliday.add("20210504");
        m_lstHoliday.add("20210505");
        m_lstHoliday.add("20210722");
        m_lstHoliday.add("20210723");
        m_lstHoliday.add("20210808");
        m_lstHoliday.add("20210809");
        m_lstHoliday.add("20210920");
        m_lstHoliday.add("20210923");
        m_lstHoliday.add("20211103");
        m_lstHoliday.add("20211123");
        // 2022
        m_lstHoliday.add("20220101");
        m_lstHoliday.add("20220110");
        m_lstHoliday.add("20220211");
        m_lstHoliday.add("20220223");
        m_lstHoliday.add("20220321");
        m_lstHoliday.add("20220429");
        m_lstHoliday.add("20220503");
        m_lstHoliday.add("20220504");
        m_lstHoliday.add("20220505");
        m_lstHoliday.add("20220718");
        m_lstHoliday.add("20220811");
        m_lstHoliday.add("20220919");
        m_lstHoliday.add("20220923");
        m_lstHoliday.add("20221010");
        m_lstHoliday.add("20221103");
        m_lstHoliday.add("20221123");
        // 2023
        m_lstHoliday.add("20230101");
        m_lstHoliday.add("20230102");
        m_lstHoliday.add("20230109");
        m_lstHoliday.add("20230211");
        m_lstHoliday.add("20230223");
        m_lstHoliday.add("20230321");
        m_lstHoliday.add("20230429");
        m_lstHoliday.add("20230503");
        m_lstHoliday.add("20230504");
        m_lstHoliday.add("20230505");
        m_lstHoliday.add("20230717");
        m_lstHoliday.add("20230811");
        m_lstHoliday.add("20230918");
        m_lstHoliday.add("20230923");
        m_lstHoliday.add("20231009");
        m_lstHoliday.add("20231103");
        m_lstHoliday.add("20231123");
        // 2024
        m_lstHoliday.add("20240101");
        m_lstHoliday.add("20240108");
        m_lstHoliday.add("20240211");
        m_lstHoliday.add("20240212");
        m_lstHoliday.add("20240223");
        m_lstHoliday.add("20240320");
        m_lstHoliday.add("20240429");
        m_lstHoliday.add("20240503");
        m_lstHoliday.add("20240504");
        m_lstHoliday.add("20240505");
        m_lstHoliday.add("20240506");
        m_lstHoliday.add("20240715");
        m_lstHoliday.add("20240811");
        m_lstHoliday.add("20240812");
        m_lstHoliday.add("20240916");
        m_lstHoliday.add("20240922");
        m_lstHoliday.add("20240923");
        m_lstHoliday.add("20241014");
        m_lstHoliday.add("20241103");
        m_lstHoliday.add("20241104");
        m_lstHoliday.add("20241123");
        // 2025
        m_lstHoliday.add("20250101");
        m_lstHoliday.add("20250113");
        m_lstHoliday.add("20250211");
        m_lstHoliday.add("20250223");
        m_lstHoliday.add("20250224");
        m_lstHoliday.add("20250320");
        m_lstHoliday.add("20250429");
        m_lstHoliday.add("20250503");
        m_lstHoliday.add("20250504");
        m_lstHoliday.add("20250505");
        m_lstHoliday.add("20250506");
        m_lstHoliday.add("20250721");
        m_lstHoliday.add("20250811");
        m_lstHoliday.add("20250915");
        m_lstHoliday.add("20250923");
        m_lstHoliday.add("20251013");
        m_lstHoliday.add("20251103");
        m_lstHoliday.add("20251123");
        m_lstHoliday.add("20251124");
        // 2026
        m_lstHoliday.add("20260101");
        m_lstHoliday.add("20260112");
        m_lstHoliday.add("20260211");
        m_lstHoliday.add("20260223");
        m_lstHoliday.add("20260320");
        m_lstHoliday.add("20260429");
        m_lstHoliday.add("20260503");
        m_lstHoliday.add("20260504");
        m_lstHoliday.add("20260505");
        m_lstHoliday.add("20260506");
        m_lstHoliday.add("20260720");
        m_lstHoliday.add("20260811");
        m_lstHoliday.add("20260921");
        m_lstHoliday.add("20260922");
        m_lstHoliday.add("20260923");
        m_lstHoliday.add("20261012");
        m_lstHoliday.add("20261103");
        m_lstHoliday.add("20261123");
        // 2027
        m_lstHoliday.add("20270101");
        m_lstHoliday.add("20270111");
        m_lstHoliday.add("20270211");
        m_lstHoliday.add("20270223");
        m_lstHoliday.add("20270321");
        m_lstHoliday.add("20270322");
        m_lstHoliday.add("20270429");
        m_lstHoliday.add("20270503");
        m_lstHoliday.add("20270504");
        m_lstHoliday.add("20270505");
        m_lstHoliday.add("20270719");
        m_lstHoliday.add("20270811");
        m_lstHoliday.add("20270920");
        m_lstHoliday.add("20270923");
        m_lstHoliday.add("20271011");
        m_lstHoliday.add("20271103");
        m_lstHoliday.add("20271123");
        // 2028
        m_lstHoliday.add("20280101");
        m_lstHoliday.add("20280110");
        m_lstHoliday.add("20280211");
        m_lstHoliday.add("20280223");
        m_lstHoliday.add("20280320");
        m_lstHoliday.add("20280429");
        m_lstHoliday.add("20280503");
        m_lstHoliday.add("20280504");
        m_lstHoliday.add("20280505");
        m_lstHoliday.add("20280717");
        m_lstHoliday.add("20280811");
        m_lstHoliday.add("20280918");
        m_lstHoliday.add("20280922");
        m_lstHoliday.add("20281009");
        m_lstHoliday.add("20281103");
        m_lstHoliday.add("20281123");
        // 2029
        m_lstHoliday.add("20290101");
        m_lstHoliday.add("20290108");
        m_lstHoliday.add("20290211");
        m_lstHoliday.add("20290212");
        m_lstHoliday.add("20290223");
        m_lstHoliday.add("20290320");
        m_lstHoliday.add("20290429");
        m_lstHoliday.add("20290430");
        m_lstHoliday.add("20290503");
        m_lstHoliday.add("20290504");
        m_lstHoliday.add("20290505");
        m_lstHoliday.add("20290716");
        m_lstHoliday.add("20290811");
        m_lstHoliday.add("20290917");
        m_lstHoliday.add("20290923");
        m_lstHoliday.add("20290924");
        m_lstHoliday.add("20291008");
        m_lstHoliday.add("20291103");
        m_lstHoliday.add("20291123");
        // 2030
        m_lstHoliday.add("20300101");
        m_lstHoliday.add("20300114");
        m_lstHoliday.add("20300211");
        m_lstHoliday.add("20300223");
        m_lstHoliday.add("20300320");
        m_lstHoliday.add("20300429");
        m_lstHoliday.add("20300503");
        m_lstHoliday.add("20300504");
        m_lstHoliday.add("20300505");
        m_lstHoliday.add("20300506");
        m_lstHoliday.add("20300715");
        m_lstHoliday.add("20300811");
        m_lstHoliday.add("20300812");
        m_lstHoliday.add("20300916");
        m_lstHoliday.add("20300923");
        m_lstHoliday.add("20301014");
        m_lstHoliday.add("20301103");
        m_lstHoliday.add("20301104");
        m_lstHoliday.add("20301123");
        // 2031
        m_lstHoliday.add("20310101");
        m_lstHoliday.add("20310113");
        m_lstHoliday.add("20310211");
        m_lstHoliday.add("20310223");
        m_lstHoliday.add("20310224");
        m_lstHoliday.add("20310321");
        m_lstHoliday.add("20310429");
        m_lstHoliday.add("20310503");
        m_lstHoliday.add("20310504");
        m_lstHoliday.add("20310505");
        m_lstHoliday.add("20310506");
        m_lstHoliday.add("20310721");
        m_lstHoliday.add("20310811");
        m_lstHoliday.add("20310915");
        m_lstHoliday.add("20310923");
        m_lstHoliday.add("20311013");
        m_lstHoliday.add("20311103");
        m_lstHoliday.add("20311123");
        m_lstHoliday.add("20311124");
        // 2032
        m_lstHoliday.add("20320101");
        m_lstHoliday.add("20320112");
        m_lstHoliday.add("20320211");
        m_lstHoliday.add("20320223");
        m_lstHoliday.add("20320320");
        m_lstHoliday.add("20320429");
        m_lstHoliday.add("20320503");
        m_lstHoliday.add("20320504");
        m_lstHoliday.add("20320505");
        m_lstHoliday.add("20320719");
        m_lstHoliday.add("20320811");
        m_lstHoliday.add("20320920");
        m_lstHoliday.add("20320921");
        m_lstHoliday.add("20320922");
        m_lstHoliday.add("20321011");
        m_lstHoliday.add("20321103");
        m_lstHoliday.add("20321123");
    }

    /**
     * Asks the consent library for the status under the publisher id resource. Personalized or
     * non-personalized status initialises ads, stores whether non-personalized ads are needed and
     * shows the ad. Unknown status shows the consent form when the request location is in the EEA
     * or unknown, otherwise sets up ads without touching the flag; a failed update does nothing,
     * so no ad is shown.
     */
    private void checkConsentInfo() {
        String[] consentPubIds = { getString(R.string.ad_pubs_id) };
        ConsentInformation objInfo = ConsentInformation.getInstance(this);
        objInfo.requestConsentInfoUpdate(consentPubIds, new ConsentInfoUpdateListener() {
            @Override public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                switch (consentStatus) {
                    case PERSONALIZED:
                        // セットアップ
                        initMobileAds();
                        m_objCommon.setNeedNonPersonalizedAd(false);
                        m_objCommon.showAdMob(MainActivity.this);
                        break;
                    case NON_PERSONALIZED:
                        // セットアップ
                        initMobileAds();
                        m_objCommon.setNeedNonPersonalizedAd(true);
                        m_objCommon.showAdMob(MainActivity.this);
                        break;
                    case UNKNOWN:
                        // This local shadows the outer objInfo and is built from the base context.
                        ConsentInformation objInfo = ConsentInformation.getInstance(getBaseContext());
                        if (objInfo.isRequestLocationInEeaOrUnknown()) {
                            // 同意フォーム表示
                            requestConsent();
                        }
                        else {
                            // セットアップ
                            initMobileAds();
                            m_objCommon.showAdMob(MainActivity.this);
                        }
                        break;
                }
            }
            @Override public void onFailedToUpdateConsentInfo(String errorDescription) { }
        });
    }

    /**
     * Builds a consent form offering personalized and non-personalized ads, loads it and shows it
     * once it has loaded. Closing with a concrete choice sets up ads as checkConsentInfo does,
     * while closing with UNKNOWN finishes the activity; if the policy address does not parse, no
     * form is made.
     */
    private void requestConsent() {
        URL privacyUrl;
        try {
            privacyUrl = new URL("https://privacy.example/policy-en");
        } catch (MalformedURLException e) {
            return;
        }
        m_objConsentForm = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override public void onConsentFormLoaded() {
                            if (m_objConsentForm != null) m_objConsentForm.show();
                    }
                    @Override public void onConsentFormError(String errorDescription) {
                        super.onConsentFormError(errorDescription);
                    }
                    @Override public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        super.onConsentFormClosed(consentStatus, userPrefersAdFree);
                        switch (consentStatus) {
                            case PERSONALIZED:
                                // セットアップ
                                initMobileAds();
                                m_objCommon.setNeedNonPersonalizedAd(false);
                                m_objCommon.showAdMob(MainActivity.this);
                                break;
                            case NON_PERSONALIZED:
                                // セットアップ
                                initMobileAds();
                                m_objCommon.setNeedNonPersonalizedAd(true);
                                m_objCommon.showAdMob(MainActivity.this);
                                break;
                            case UNKNOWN:
                                // 終了する
                                finish();
                                break;
                        }
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        m_objConsentForm.load();
    }

    /**
     * The completion status is ignored and initialisation exceptions are swallowed.
     */
    private void initMobileAds() {
        try {
            MobileAds.initialize(this, initializationStatus -> {
            });
        } catch (Exception e) { }
    }

    /**
     * Decides whether sharing can open now. Below Android M no runtime check is needed; from M up
     * to before S both location permissions must be granted, and from S on both Bluetooth connect
     * and scan.
     */
    private void reqPermissions() {
        boolean isPermitOk = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                // 位置情報の権限はそれぞれ確認し、未許可のものは要求する
                boolean isCoarseOk;
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // When a permission request is made, isPermitOk stays false. The share screen
                    // then opens from onRequestPermissionsResult instead.
                    // Both are asked for in one request, since a second request made while the
                    // first is pending is dropped.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUESTCODE_PERMISSIONS);
                    isCoarseOk = false;
                } else {
                    isCoarseOk = true;
                }
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Fine location alone is requested only when coarse was already granted, since
                    // a missing coarse permission already asked for both.
                    if (isCoarseOk) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUESTCODE_PERMISSIONS);
                    }
                } else {
                    // Ready only when both location checks passed.
                    isPermitOk = isCoarseOk;
                }
            } else {
                // Both Bluetooth permissions go in one request whenever either is missing.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                    // 許可されていない場合は再度投げる
                    ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN }, REQUESTCODE_PERMISSIONS);
                } else {
                    isPermitOk = true;
                }
            }
        } else {
            isPermitOk = true;
        }
        if (isPermitOk) {
            openShareActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // An empty grantResults counts as not granted, so the share screen stays closed when the
        // request ends without answers.
        if (requestCode == REQUESTCODE_PERMISSIONS) {
            // Every requested permission must be granted before the share screen opens.
            boolean isGranted = grantResults.length > 0;
            for (int iResult : grantResults) {
                if (iResult != PackageManager.PERMISSION_GRANTED) {
                    isGranted = false;
                }
            }
            if (isGranted) {
                openShareActivity();
            }
        }
    }

    /**
     * isShareParent chooses the server screen or the client screen; both report back with
     * REQUESTCODE_OTHER, whose result only refreshes the lists.
     */
    private void openShareActivity()
    {
        if (m_objCommon.isShareParent()) {
            Intent intent = new Intent(MainActivity.this, BtServerActivity.class);
            startActivityForResult(intent, REQUESTCODE_OTHER);
        }
        else {
            Intent intent = new Intent(MainActivity.this, BtClientActivity.class);
            startActivityForResult(intent, REQUESTCODE_OTHER);
        }
    }
}
