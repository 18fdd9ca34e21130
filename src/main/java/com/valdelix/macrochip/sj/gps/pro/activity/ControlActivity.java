/*
 * Runs the live-control screen for an aircraft. It shows the video surface with overlay buttons
 * and a map, and it turns button taps into commands for the control, GPS-follow, tracking and
 * hand-gesture worker threads. It also reacts to telemetry that arrives through data() and
 * onCbData(). Timed follow-ups and video-side events are routed through myHandler messages, while
 * data() updates views directly. Much of the toggle state lives in view tags: booleans on the
 * toggle buttons and battery levels on the voltage icons. initView seeds these tags, so it must
 * run before any click or packet reads them. sendControlThread is created lazily by
 * startSendControl and stopped by delayed NOTIFY_CLOSE_SEND_CONTROL messages, which only take
 * effect once neither tracking nor return-home is active.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Service;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dinuscxj.gesture.MultiTouchGestureDetector;
import com.fh.lib.PlayInfo;
import com.photoalbum.activity.MediaActivity;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.valdelix.baselibrary.activity.LogListActivity;
import com.valdelix.baselibrary.base.BaseOpenGlShowActivity;
import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.listeners.OnHandleListener;
import com.valdelix.baselibrary.listeners.OnPhotographListener;
import com.valdelix.baselibrary.listeners.OnRevListener;
import com.valdelix.baselibrary.model.PhotographHandle;
import com.valdelix.baselibrary.surface.CameraSurfaceView;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.FunctionUtils;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.baselibrary.utils.SoundPoolUtil;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.baselibrary.widgets.SlideUnLockView;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.flightRecord.dao.FlightDao;
import com.valdelix.macrochip.sj.gps.pro.flightRecord.model.FlightBean;
import com.valdelix.macrochip.sj.gps.pro.flightRecord.ui.MainActivity;
import com.valdelix.macrochip.sj.gps.pro.thread.DetectorHandThread;
import com.valdelix.macrochip.sj.gps.pro.thread.SendControlThread;
import com.valdelix.macrochip.sj.gps.pro.thread.SendFollowThread;
import com.valdelix.macrochip.sj.gps.pro.thread.TrackThread;
import com.valdelix.macrochip.sj.gps.pro.utils.AnimationUtil;
import com.valdelix.macrochip.sj.gps.pro.utils.ElectricityUtils;
import com.valdelix.macrochip.sj.gps.pro.utils.FollowUtils;
import com.valdelix.macrochip.sj.gps.pro.utils.ScreenUtils;
import com.valdelix.macrochip.sj.gps.pro.utils.SettingSPUtils;
import com.valdelix.macrochip.sj.gps.pro.utils.SharedPreferencesUtils;
import com.valdelix.macrochip.sj.gps.pro.view.FollowView;
import com.valdelix.macrochip.sj.gps.pro.view.SettingPopupWindow;
import com.valdelix.macrochip.sj.gps.pro.view.UnLookDialog;
import com.ws.maplibrary.CustomMapView;
import com.ws.maplibrary.model.LngLat;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ControlActivity extends BaseOpenGlShowActivity implements AnalysisListener, View.OnClickListener {

    /**
     * Handler code that blanks planeAlertTv; ordinary alerts schedule it 5000 ms after they are
     * shown, and the compass-failure alert schedules it after 1000 ms when the aircraft is not
     * flying.
     */
    private static final int NOTIFY_HIDE_FLY_ALERT = 2007;//隐藏飞行警告文本

    /**
     * Posted 1000 ms after a confirmed take-off or landing; the handler puts the one-shot value
     * back to 0, restores the idle icon and re-enables the button.
     */
    private static final int NOTIFY_TO_FLY = 2008;
    private static final int NOTIFY_TO_LAND = 2009;
    private static final int NOTIFY_TO_STOP = 2010;

    /**
     * Handled by closeSendControl, so the control thread only stops when the track and go-home
     * tags are both false; several paths post it with a delay so the last command has time to go
     * out.
     */
    private static final int NOTIFY_CLOSE_SEND_CONTROL = 2011;

    /**
     * Posted at the end of the hand-gesture countdown; the handler taps the photo button, flashes
     * the screen white and later resumes gesture detection.
     */
    private static final int NOTIFY_PHOTO = 2012;

    /**
     * Posted 1200 ms after a gesture photo or 3000 ms after a gesture recording toggle; the
     * handler re-arms detectorHandThread and clears its remembered hands to -1.
     */
    private static final int NOTIFY_CONTINUE_DETECTOR = 2013;
    /**
     * Clears the rectangle drawn on followView; it is posted 200 ms after tracking or following is
     * torn down.
     */
    private static final int NOTIFY_CLEAN_FOLLOW_RECT = 2014;

    /**
     * Posted by the 4029 waypoint statuses with a delay of pointFlyOutTime seconds, so pointFlying
     * is cleared even when no finish or abort status arrives.
     */
    public static final int NOTIFY_STOP_POINT_FLYING = 2019;

    private static final int NOTIFY_UPDATE_FLY_ALERT = 2006;//更新飞行警告
    /**
     * data() switches on the NOTIFY_TYPE_UPDATE_FLY_INFO_* codes as packet types, while
     * NOTIFY_TYPE_STREAM_INFO, NOTIFY_TYPE_GPS_STATUS_IV and NOTIFY_TYPE_PHOTO are only used as
     * myHandler message codes.
     */
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_GPS = 2022;//更新飞行位置信息-GPS
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_GPS_STATUS = 2023;//GPS信号

    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_ANGLE = 2024;//更新飞行位置信息-角度
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_HORIZONTAL_ANGLE = 2025;//更新飞行位置信息-角度 水平

    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_DISTANCE = 2017;//更新飞行位置信息-距离

    public static final int NOTIFY_TYPE_STREAM_INFO = 2018;//流信息

    public static final int NOTIFY_TYPE_GPS_STATUS_IV = 2026;

    /**
     * Restores the idle photo icon 500 ms after a shot on the non-synchronous capture path.
     */
    public static final int NOTIFY_TYPE_PHOTO = 2027;

    /**
     * Hides photoAnim once PHOTO_ANIM_SUM_DURATION has passed since the shot began.
     */
    private static final int NOTIFY_TO_CLOSE_PHOTO_ANIM = 2028;


    /**
     * Scale factors from screen pixels to a 1280x720 frame. They stay 0 until followView reports
     * its first selection, and the 180601 handler divides by them to map tracker output back to
     * the screen.
     */
    private double coefficientX = 0;
    private double coefficientY = 0;

    private AlertDialog promptDialog;
    private AlertDialog noRemoteControlAd;
    private String[] prompt;

    /**
     * Transparent overlay that initView inserts into mLayout; the user drags a rectangle on it,
     * and its listener hands the rectangle to trackThread.
     */
    private FollowView followView;

    @BindView(R.id.back_btn)
    CustomButton backBtn;

    /**
     * Each worker thread reference is null while that feature is off. The click toggles test for
     * null to choose between start and stop, and onDestroy cancels whichever ones are still set.
     */
    private SendControlThread sendControlThread;
    private DetectorHandThread detectorHandThread;
    private SendFollowThread sendFollowThread;
    private TrackThread trackThread;

    @BindView(R.id.setting_btn)
    CustomButton settingBtn;
    private SettingPopupWindow settingPopupWindow;

    @BindView(R.id.show_control_btn)
    CustomButton showControlBtn;

    @BindView(R.id.album_btn)
    CustomButton albumBtn;

    @BindView(R.id.vr_btn)
    CustomButton vrBtn;

    @BindView(R.id.rev_btn)
    CustomButton revBtn;

    @BindView(R.id.show_follow_btn)
    CustomButton showFollowBtn;

    @BindView(R.id.photo_btn)
    CustomButton photoBtn;

    @BindView(R.id.photo_anim)
    ImageView photoAnim;

    @BindView(R.id.audio_record_btn)
    CustomButton audioRecordBtn;

    @BindView(R.id.rec_video_btn)
    CustomButton recVideoBtn;

    @BindView(R.id.to_fly_btn)
    CustomButton toFlyBtn;

    @BindView(R.id.to_land_btn)
    CustomButton toLandBtn;

    /**
     * Index 0 is the idle icon and index 1 the busy icon shown during the one-second command
     * pulse.
     */
    private int[] TO_FLY_RES;
    private int[] TO_LAND_RES;

    @BindView(R.id.go_home_btn)
    CustomButton goHomeBtn;

    @BindView(R.id.detector_hand_btn)
    CustomButton detectorHandBtn;

    @BindView(R.id.track_btn)
    CustomButton trackBtn;

    @BindView(R.id.map_type_btn)
    CustomButton mapTypeBtn;

    @BindView(R.id.map_zoom_btn)
    CustomButton mapZoomBtn;

    @BindView(R.id.flight_record_btn)
    CustomButton flightRecordBtn;

    @BindView(R.id.map_show_btn)
    CustomButton mapShowBtn;

    @BindView(R.id.delete_marker_btn)
    Button deleteMarkerBtn;
    @BindView(R.id.delete_single_marker_btn)
    Button deleteSingleMarkerBtn;
    @BindView(R.id.marker_send_btn)
    Button markerSendBtn;

    @BindView(R.id.gps_follow_btn)
    CustomButton gpsFollowBtn;

    @BindView(R.id.plane_v_iv)
    ImageView planeVIv;
    /**
     * Six battery icons; in the 215 packet handler a level n from ElectricityUtils selects
     * PLANE_V_RES[n - 1].
     */
    private int[] PLANE_V_RES;

    @BindView(R.id.remote_control_v_iv)
    ImageView remoteControlVIv;

    @BindView(R.id.plane_alert_tv)
    TextView planeAlertTv;

    @BindView(R.id.plane_distance_info_tv)
    TextView planeDistanceInfoTv;

    @BindView(R.id.gps_status_iv)
    ImageView gpsStatusIv;
    /**
     * Indexed directly by the GPS status byte, so only statuses 0 to 3 have an icon.
     */
    private static final int[] GPS_STATUS_RES = {
            R.drawable.ic_gps_0,

            R.drawable.ic_gps_2,
            R.drawable.ic_gps_4,
            R.drawable.ic_gps_5};

    /**
     * Both voltages come from ElectricityUtils.toFloat on a single byte; the 216 handler logs them
     * together, so the plane value shown is whatever the last 215 packet set.
     */
    private float flyInfoPlaneV;//飞机电压
    private float flyInfoControlV;//控制端电压
    /**
     * Sliding window of the last three status bytes (data[8]) from distance packets; three values
     * of 15 in a row reset the distance text to zeros.
     */
    private List<Byte> flyInfoDistanceStats = new ArrayList<>();//飞行高距 地面站 状态字

    private SharedPreferencesUtils sharedPreferencesUtils;

    /**
     * Last decoded aircraft position. Zero means no fix yet, and isFlying, the map updates and the
     * take-off marker all require both coordinates to be non-zero.
     */
    private double nowPlaneLon = 0;
    private double nowPlaneLat = 0;

    /**
     * Heading decoded from the angle packet; it is passed to mapLayout.movePlane with each new
     * position.
     */
    private float nowPlaneAngle = 0;//飞机当前朝向

    /**
     * Timestamp and count used to detect a triple tap on the GPS icon; a gap of 1000 ms or more
     * starts the count again.
     */
    private long gpsButtonClickTime = 0;
    private int gpsButtonClickCount = 0;

    /**
     * Same tap-counting scheme on the remote-control battery icon, but seven quick taps are
     * needed.
     */
    private long remoteControlClickTime = 0;
    private int remoteControlClickCount = 0;

    @BindView(R.id.log_sv)
    ScrollView logSv;
    @BindView(R.id.log_tv)
    TextView logTv;
    @BindView(R.id.clean_log_btn)
    Button cleanLogBtn;
    @BindView(R.id.close_log_btn)
    Button closeLogBtn;
    @BindView(R.id.log_control_layout)
    LinearLayout logControlLayout;
    @BindView(R.id.show_log_btn)
    Button showLogBtn;
    @BindView(R.id.log_scroll_btn)
    Button logScrollBtn;


    /**
     * The three button groups are shown and hidden together by show_control_btn and the map
     * enlarge toggle.
     */
    @BindView(R.id.control_layout)
    LinearLayout controlLayout;
    @BindView(R.id.control_layout1)
    RelativeLayout controlLayout1;
    @BindView(R.id.control_layout2)
    LinearLayout controlLayout2;

    /**
     * Its tag stays true until the first video frame arrives; message 2004 then fades the image
     * out once and sets the tag to false.
     */
    @BindView(R.id.background_iv)
    ImageView backgroundIv;


    @BindView(R.id.hand_count_down_tv)
    TextView handCountDownTv;

    @BindView(R.id.map_layout)
    CustomMapView mapLayout;

    @BindView(R.id.video_zoom_seek_bar)
    SeekBar videoZoomSeekBar;

    @BindView(R.id.video_zoom_tv)
    TextView videoZoomTv;

    /**
     * Dispatches every registered button by view id. Many toggles read their current state from a
     * view tag cast to boolean or int, so initView must have set those tags before the first tap.
     */
    @Override
    public void onClick(final View v) {
        boolean on;
        switch (v.getId()) {

            case R.id.log_scroll_btn:
                // The tag true means addLog scrolls the panel to the bottom after each new line;
                // initView starts it as true.
                on = !(boolean) logScrollBtn.getTag();
                if (on) {
                    logScrollBtn.setText("关闭滚动");
                } else {
                    logScrollBtn.setText("开启滚动");
                }
                logScrollBtn.setTag(on);
                break;
            case R.id.show_log_btn:
                startActivity(LogListActivity.class);
                break;
            case R.id.clean_log_btn:
                logTv.setText(null);
                break;
            case R.id.close_log_btn:
                logTv.setText(null);
                logSv.setVisibility(View.GONE);
                logControlLayout.setVisibility(View.GONE);
                break;
            case R.id.back_btn:
                finish();
                break;
            case R.id.album_btn:
                // Finishing after launching the album runs onDestroy, which cancels the worker
                // threads, and the finish override, which advances the plane index.
                startActivity(MediaActivity.intent(getContext(), ControlActivity.class, MyApplication.SAVE_PATH));
                finish();
                break;

            case R.id.show_control_btn:
                isShowControlBtn = !isShowControlBtn;
                // Hides only when all three groups are visible. A partly hidden state, such as
                // after a 208 packet shows just two groups, makes the next tap show all three.
                if (ViewUtils.isVisible(controlLayout1) && ViewUtils.isVisible(controlLayout2) && ViewUtils.isVisible(controlLayout)) {
                    controlLayout1.setVisibility(View.GONE);
                    controlLayout2.setVisibility(View.GONE);
                    controlLayout.setVisibility(View.GONE);
                    showControlBtn.setImageResource(R.drawable.ic_control_off);
                } else {
                    controlLayout.setVisibility(View.VISIBLE);
                    controlLayout1.setVisibility(View.VISIBLE);
                    controlLayout2.setVisibility(View.VISIBLE);
                    showControlBtn.setImageResource(R.drawable.ic_control_on);
                }
                break;
            case R.id.audio_record_btn:
                // The tag becomes true only inside the granted callback, so record() asks for
                // audio only after the permission has been granted; a denial or error leaves the
                // tag false.
                if (!(boolean) audioRecordBtn.getTag()) {
                    new RxPermissions(this)
                            .request(Manifest.permission.RECORD_AUDIO)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean granted) {
                                    if (granted) {
                                        audioRecordBtn.setImageResource(R.drawable.ic_audio_on);
                                        audioRecordBtn.setTag(true);
                                    } else {
                                        showToast("No permissions!");
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) {
                                    LogUtils.e(throwable);
                                    showToast("No permissions!");
                                }
                            });
                } else {
                    audioRecordBtn.setImageResource(R.drawable.ic_audio_off);
                    audioRecordBtn.setTag(false);
                }
                break;
            case R.id.setting_btn:
                if (settingPopupWindow == null)
                    settingPopupWindow = new SettingPopupWindow(getContext());
                settingPopupWindow.show(v);
                break;
            case R.id.delete_marker_btn:
                // Markers can be cleared only while no waypoint flight is in progress; the 4029
                // statuses set and clear pointFlying.
                if(!pointFlying){
                    mapLayout.cleanAllMarker();
                }
                break;
            case R.id.delete_single_marker_btn:
                if(!pointFlying){
                    mapLayout.cleanLastMarker();
                }
                break;
            case R.id.marker_send_btn:
                // The waypoint upload is refused on low power or with no markers, and the user
                // must then slide to unlock before anything is sent.
                if (lowPower) {
                    showLowPowerToast();
                    return;
                }

                if(mapLayout.getAllLngLat().isEmpty()){
                    return;
                }

                UnLookDialog unLookDialog = new UnLookDialog(getContext());
                unLookDialog.setTitle(R.string.marker_dialog_title);
                unLookDialog.setMessage(R.string.marker_dialog_message);
                unLookDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                    @Override
                    public void onSuccess() {
                        unLookDialog.dismiss();

                        // Packet layout: four fixed header bytes, eight bytes per marker, and the
                        // XOR checksum in the last byte. The 133 bytes leave 128 bytes for points,
                        // which is room for 16 markers. Slots left unused stay zero and are still
                        // covered by the checksum.
                        byte[] cmd = new byte[133];
                        cmd[0] = 0x5A;
                        cmd[1] = 0x55;
                        cmd[2] = -127;
                        cmd[3] = 0x07;
                        int dataCount = 4;

                        for (LngLat lngLat : mapLayout.getAllLngLat()) {
                            //经纬度放大10000000倍后按大端写入
                            int lon = (int) (lngLat.getLongitude() * 10000000);
                            int lat = (int) (lngLat.getLatitude() * 10000000);
                            // The shift after masking is arithmetic, but the byte cast keeps only
                            // the low eight bits, so sign extension of negative coordinates does
                            // not change the bytes written.
                            cmd[dataCount++] = (byte) ((lon & 0xFF000000) >> 24);
                            cmd[dataCount++] = (byte) ((lon & 0x00FF0000) >> 16);
                            cmd[dataCount++] = (byte) ((lon & 0x0000FF00) >> 8);
                            cmd[dataCount++] = (byte) (lon & 0x000000FF);

                            cmd[dataCount++] = (byte) ((lat & 0xFF000000) >> 24);
                            cmd[dataCount++] = (byte) ((lat & 0x00FF0000) >> 16);
                            cmd[dataCount++] = (byte) ((lat & 0x0000FF00) >> 8);
                            cmd[dataCount++] = (byte) (lat & 0x000000FF);

                        }

                        // The XOR runs from index 2 through index 131, so the first two header
                        // bytes and the checksum slot itself are excluded.
                        byte dataSum = 0x00;
                        for (int i = 2; i < cmd.length - 1; i++) {
                            dataSum = (byte) (dataSum ^ cmd[i]);
                        }
                        cmd[cmd.length - 1] = dataSum;

                        // The timeout in seconds is 9 per leg plus 10. With 3 markers this gives 2
                        // * 9 + 10 = 28, and the 4029 handler turns that into a 28000 ms delay for
                        // NOTIFY_STOP_POINT_FLYING.
                        pointFlyOutTime = (mapLayout.getAllLngLat().size() - 1) * 9 + 10;

                        LogUtils.i("发送指点数据", pointFlyOutTime);

                        // Play type 4 sends over TCP; every other play type uses UDP.
                        if (4 == PlayInfo.playType) {
                            MyApplication.getInstance().writeTCPCmd(cmd);
                        } else {
                            MyApplication.getInstance().writeUDPCmd(cmd);
                        }

                    }
                });
                unLookDialog.show();
                break;
            case R.id.map_zoom_btn:
                // Animates the map width between 315 dp and the full mLayout width over 500 ms.
                // Enlarging also hides all control groups. The button is disabled from animation
                // start to end so that two animators never fight over the width.
                final boolean enlarge = !(boolean) mapZoomBtn.getTag();
                isMapEnlarged = enlarge;
                mapZoomBtn.setTag(enlarge);
                ValueAnimator animator;
                if (enlarge) {
                    showControlBtn.setImageResource(R.drawable.ic_control_off);
                    controlLayout.setVisibility(View.GONE);
                    controlLayout1.setVisibility(View.GONE);
                    controlLayout2.setVisibility(View.GONE);
                    // mLayout.getWidth() is read when the tap happens, so the full-width target
                    // follows the current layout size.
                    animator = ValueAnimator.ofInt(ViewUtils.dp2px(getContext(), 315), mLayout.getWidth());
                } else {
                    animator = ValueAnimator.ofInt(mLayout.getWidth(), ViewUtils.dp2px(getContext(), 315));
                }
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Integer value = (Integer) animation.getAnimatedValue();
                        mapLayout.getLayoutParams().width = value;
                        mapLayout.requestLayout();
                    }
                });
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        mapZoomBtn.setEnabled(false);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mapZoomBtn.setEnabled(true);
                        if (enlarge)
                            mapZoomBtn.setImageResource(R.drawable.ic_map_small);
                        else
                            mapZoomBtn.setImageResource(R.drawable.ic_map_big);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.setDuration(500);
                animator.start();
                break;
            case R.id.map_type_btn:
                // The tag 1 means satellite and 0 means normal; initView seeds it with 0, so the
                // first tap switches to satellite.
                if ((int) mapTypeBtn.getTag() == 1) {
                    //正常模式
                    mapLayout.setMapType(0);
                    mapTypeBtn.setTag(0);
                    mapTypeBtn.setImageResource(R.drawable.ic_map_type_normal);
                } else {
                    //卫星模式
                    mapLayout.setMapType(1);
                    mapTypeBtn.setTag(1);
                    mapTypeBtn.setImageResource(R.drawable.ic_map_type_satellite);
                }
                break;
            case R.id.map_show_btn:

                // The radius is the saved distance doubled and then capped: 300 on 5G links and
                // 100 otherwise. For example, a setting of 80 gives 160, which stays 160 on 5G but
                // is capped to 100 on other links. It is recomputed on every tap, including taps
                // that hide the map.
                CustomMapView.showCircle = true;
                if (!mapLayout.isInit()) {
                    mapLayout.init(getContext());
                }

                int distance = new SettingSPUtils(getContext()).getDistance() * 2;
                if (PlayInfo.is5G()) {
                    CustomMapView.CIRCLE_RADIUS = distance >= 300 ? 300 : distance;
                } else {
                    CustomMapView.CIRCLE_RADIUS = distance >= 100 ? 100 : distance;
                }


                // Hiding pauses the map before making it GONE, and showing resumes it. When the
                // phone location is known and isFlying() holds, showing also places the take-off
                // marker if it is not already there.
                if (ViewUtils.isVisible(mapLayout)) {
                    mapShowBtn.setImageResource(R.drawable.ic_map_show_off);
                    mapLayout.onPause();
                    mapLayout.setVisibility(View.GONE);
                    AnimationUtil.setHideAnimation(mapLayout, 500);
                } else {
                    mapShowBtn.setImageResource(R.drawable.ic_map_show_on);
                    mapLayout.onResume();
                    mapLayout.setVisibility(View.VISIBLE);
                    AnimationUtil.setShowAnimation(mapLayout, 500);

                    if (mapLayout.getMyLocation() != null && !mapLayout.isShowPlaneToFlyMarker() && isFlying()) {
                        mapLayout.showPlaneToFlyMarker(new LngLat(mapLayout.getMyLocation().getLongitude(), mapLayout.getMyLocation().getLatitude()));
                    }

                }
                break;
            case R.id.flight_record_btn:
                startActivity(MainActivity.class);
                finish();
                break;
            case R.id.vr_btn:
                FunctionUtils.switchRvMode(this, new FunctionUtils.OnSwitchRvModeListener() {
                    @Override
                    public void onOpen() {
                        vrBtn.setImageResource(R.drawable.ic_vr_on);
                    }

                    @Override
                    public void onClose() {
                        vrBtn.setImageResource(R.drawable.ic_vr_off);
                    }
                });
                break;
            case R.id.rev_btn:
                int revTime = 1500;
                // The reverse toggle stays disabled between onStart and onEnd, with a 4000 ms
                // window on UDP_4K devices and 1500 ms on others.
                if (PlayInfo.deviceType == PlayInfo.DeviceType.UDP_4K) {
                    revTime = 4000;
                }
                FunctionUtils.switchRev(new OnRevListener() {
                    @Override
                    public void onStart() {
                        ViewUtils.setEnabledByAlpha(revBtn, false);
                    }

                    @Override
                    public void onEnd() {
                        ViewUtils.setEnabledByAlpha(revBtn, true);
                    }
                }, revTime);
                break;
            case R.id.show_follow_btn:
                if (ViewUtils.isVisible(gpsFollowBtn)) {
                    findViewById(R.id.gps_shuxian1).setVisibility(View.GONE);
                    findViewById(R.id.gps_shuxian2).setVisibility(View.GONE);
                    showFollowBtn.setImageResource(R.drawable.ic_show_follow_off);
                    gpsFollowBtn.setVisibility(View.GONE);
                    trackBtn.setVisibility(View.GONE);
                } else {
                    findViewById(R.id.gps_shuxian1).setVisibility(View.VISIBLE);
                    findViewById(R.id.gps_shuxian2).setVisibility(View.VISIBLE);
                    showFollowBtn.setImageResource(R.drawable.ic_show_follow_on);
                    gpsFollowBtn.setVisibility(View.VISIBLE);
                    trackBtn.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.photo_btn:

                // The listed device types use the synchronous capture path. The enabled check
                // drops taps while a capture runs, because onStart disables photo, record and
                // album until onFall or onComplete re-enables them.
                if (PlayInfo.deviceType == PlayInfo.DeviceType.UDP_1080 || PlayInfo.deviceType == PlayInfo.DeviceType.HZ_5G_1080_1 || PlayInfo.deviceType == PlayInfo.DeviceType.HZ_5G_1080_2 || PlayInfo.deviceType == PlayInfo.DeviceType.UDP_2K || PlayInfo.deviceType == PlayInfo.DeviceType.UDP_2K_30 || PlayInfo.deviceType == PlayInfo.DeviceType.UDP_2_7K || PlayInfo.deviceType == PlayInfo.DeviceType.UDP_4K) {
                    if (!photoBtn.isEnabled()) {
                        return;
                    }
                    FunctionUtils.photograph(PhotographHandle.SYNC_4K, new OnHandleListener() {
                        @Override
                        public void onStart() {
                            photoAnim.setVisibility(View.VISIBLE);
                            myHandler.sendEmptyMessageDelayed(NOTIFY_TO_CLOSE_PHOTO_ANIM, PHOTO_ANIM_SUM_DURATION);
                            SoundPoolUtil.play(getContext(), R.raw.mic_photograph);
                            LogUtils.i("---onStart---");

                            photoBtn.setEnabled(false);
                            photoBtn.setImageResource(R.drawable.ic_photo_on);
                            recVideoBtn.setEnabled(false);
                            albumBtn.setEnabled(false);
                        }

                        @Override
                        public void onFall() {
                            LogUtils.i("---onFall---");
                            photoBtn.setImageResource(R.drawable.ic_photo_off);
                            photoBtn.setEnabled(true);
                            recVideoBtn.setEnabled(true);
                            albumBtn.setEnabled(true);
                        }

                        @Override
                        public void onComplete() {
                            LogUtils.i("---onComplete---");
                            photoBtn.setImageResource(R.drawable.ic_photo_off);
                            photoBtn.setEnabled(true);
                            recVideoBtn.setEnabled(true);
                            albumBtn.setEnabled(true);
                        }
                    });
                } else {
                    // Other devices are debounced to one shot per 800 ms. Removing any pending
                    // NOTIFY_TYPE_PHOTO first means each success restarts the 500 ms before the
                    // icon reverts.
                    long now = System.currentTimeMillis();
                    if (now - mPhotographLastTime > 800) {
                        mPhotographLastTime = now;
                        FunctionUtils.photograph(this, new OnPhotographListener() {
                            @Override
                            public void onSuccess() {
                                photoAnim.setVisibility(View.VISIBLE);
                                myHandler.sendEmptyMessageDelayed(NOTIFY_TO_CLOSE_PHOTO_ANIM, PHOTO_ANIM_SUM_DURATION);
                                SoundPoolUtil.play(getContext(), R.raw.mic_photograph);
                                photoBtn.setImageResource(R.drawable.ic_photo_on);
                                myHandler.removeMessages(NOTIFY_TYPE_PHOTO);
                                myHandler.sendEmptyMessageDelayed(NOTIFY_TYPE_PHOTO, 500);
                            }
                        });
                    }
                }
                break;
            case R.id.rec_video_btn:
                // The recording tag changes only in the record() listener callbacks, so a tap
                // requests the opposite of the state last confirmed.
                on = !(boolean) recVideoBtn.getTag();

                record(on);
                break;
            case R.id.to_fly_btn:
                // startSendControl must come before setToFlyValue because sendControlThread is
                // null while no command is active. The value stays 1 for about 1000 ms until
                // NOTIFY_TO_FLY clears it.
                final UnLookDialog toFlyDialog = new UnLookDialog(getContext());
                toFlyDialog.setTitle(R.string.to_fly_dialog_title);
                toFlyDialog.setMessage(R.string.to_fly_dialog_message);
                toFlyDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                    @Override
                    public void onSuccess() {
                        toFlyDialog.dismiss();
                        startSendControl();
                        sendControlThread.setToFlyValue(1);
                        toFlyBtn.setEnabled(false);
                        toFlyBtn.setImageResource(TO_FLY_RES[1]);
                        myHandler.sendEmptyMessageDelayed(NOTIFY_TO_FLY, 1000);
                    }
                });
                toFlyDialog.show();
                break;
            case R.id.to_land_btn:
                final UnLookDialog toLandDialog = new UnLookDialog(getContext());
                toLandDialog.setTitle(R.string.to_land_dialog_title);
                toLandDialog.setMessage(R.string.to_land_dialog_message);
                toLandDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                    @Override
                    public void onSuccess() {
                        toLandDialog.dismiss();
                        startSendControl();
                        // Besides the one-second landing pulse, this tears down tracking and the
                        // follow PID, writes rotate 64, re-enables GPS follow, clears the
                        // rectangle after 200 ms and asks to close the control thread after 1000
                        // ms.
                        sendControlThread.setToLandValue(1);
                        toLandBtn.setEnabled(false);
                        toLandBtn.setImageResource(TO_LAND_RES[1]);

                        myHandler.sendEmptyMessageDelayed(NOTIFY_TO_LAND, 1000);

                        if (trackThread != null) {
                            trackThread.cancel();
                            showToast(R.string.clear_the_picture_frame);
                        }
                        trackThread = null;
                        trackBtn.setTag(false);
                        trackBtn.setImageResource(R.drawable.ic_track_off);
                        followView.setTouch(false);

                        FollowUtils.cancelPid();
                        // 64 is the rotate value written on every path in this class that ends
                        // target following.
                        if (sendControlThread != null)
                            sendControlThread.setRotate(64);

                        ViewUtils.setEnabledByAlpha(gpsFollowBtn, true);
                        myHandler.sendEmptyMessageDelayed(NOTIFY_CLEAN_FOLLOW_RECT, 200);
                        myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
                    }
                });
                toLandDialog.show();

                break;
            case R.id.go_home_btn: {
                // Turning on sets the tag only inside onSuccess, so dismissing the dialog leaves
                // return-home off. Turning off calls sendControlThread directly. This works
                // because closeSendControl never cancels the thread while the go-home tag is true.
                on = !(boolean) goHomeBtn.getTag();
                if (on) {
                    final UnLookDialog dialog = new UnLookDialog(getContext());
                    dialog.setTitle(R.string.go_home_dialog_title);
                    dialog.setMessage(R.string.go_home_dialog_message);
                    dialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                        @Override
                        public void onSuccess() {
                            dialog.dismiss();
                            goHomeBtn.setTag(true);
                            startSendControl();
                            sendControlThread.setGoHome(1);
                            goHomeBtn.setImageResource(R.drawable.ic_go_home_on);

                            if (trackThread != null) {
                                trackThread.cancel();
                                showToast(R.string.clear_the_picture_frame);
                            }
                            trackThread = null;
                            trackBtn.setTag(false);
                            trackBtn.setImageResource(R.drawable.ic_track_off);
                            followView.setTouch(false);

                            FollowUtils.cancelPid();
                            if (sendControlThread != null)
                                sendControlThread.setRotate(64);

                            ViewUtils.setEnabledByAlpha(gpsFollowBtn, true);
                            myHandler.sendEmptyMessageDelayed(NOTIFY_CLEAN_FOLLOW_RECT, 200);
                            myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);

                        }
                    });
                    dialog.show();

                } else {
                    // The thread keeps running for another 1000 ms so the cleared go-home value
                    // can be sent before NOTIFY_CLOSE_SEND_CONTROL tries to stop it.
                    sendControlThread.setGoHome(0);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
                    goHomeBtn.setImageResource(R.drawable.ic_go_home_off);
                    goHomeBtn.setTag(false);
                }
                break;
            }
            case R.id.detector_hand_btn: {
                // A null detectorHandThread means gesture detection is off. The new thread gets
                // myHandler, whose 180501 and 180502 cases run the photo countdown and the
                // recording toggle.
                if (detectorHandThread == null) {
                    final UnLookDialog dialog = new UnLookDialog(getContext());
                    dialog.setTitle(getDetectorHandDialogTitle(), 13);
                    dialog.setMessage(R.string.detector_hand_dialog_message);
                    dialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                        @Override
                        public void onSuccess() {
                            dialog.dismiss();
                            detectorHandThread = new DetectorHandThread(myHandler);
                            detectorHandThread.start();
                            detectorHandBtn.setImageResource(R.drawable.ic_detector_hand_on);
                        }
                    });
                    dialog.show();
                } else {
                    detectorHandThread.cancel();
                    detectorHandThread = null;
                    detectorHandBtn.setImageResource(R.drawable.ic_detector_hand_off);
                }
                break;
            }

            case R.id.track_btn: {
                // The low-power check runs before the on/off branch, so it also applies when
                // tracking is already on; the 0x0F status in data() tears tracking down itself.
                if (lowPower) {
                    showLowPowerToast();
                    return;
                }
                if (trackThread == null) {
                    final UnLookDialog dialog = new UnLookDialog(getContext());
                    dialog.setTitle(R.string.track_dialog_title, 13);
                    dialog.setMessage(R.string.track_dialog_message);
                    dialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                        @Override
                        public void onSuccess() {
                            dialog.dismiss();
                            // Tracking starts the control thread so that rotate values from the
                            // 180601 case can be sent, enables touch on followView for drawing the
                            // target, and greys out GPS follow while it runs.
                            trackThread = new TrackThread(myHandler);
                            trackThread.start();
                            trackBtn.setTag(true);
                            trackBtn.setImageResource(R.drawable.ic_track_on);
                            followView.setTouch(true);
                            startSendControl();
                            ViewUtils.setEnabledByAlpha(gpsFollowBtn, false);
                        }
                    });
                    dialog.show();
                } else {
                    trackThread.cancel();
                    trackThread = null;
                    trackBtn.setTag(false);
                    trackBtn.setImageResource(R.drawable.ic_track_off);
                    followView.setTouch(false);

                    FollowUtils.cancelPid();
                    if (sendControlThread != null)
                        sendControlThread.setRotate(64);

                    ViewUtils.setEnabledByAlpha(gpsFollowBtn, true);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLEAN_FOLLOW_RECT, 200);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
                }
                break;
            }
            case R.id.gps_follow_btn: {
                // The plain tag holds the on/off state. The keyed tag under R.id.gps_follow_btn
                // marks a change the user just requested; the 194 packet in data() reads it to
                // decide whether to show the accuracy toast and then clears it. Starting requires
                // a phone fix accuracy of 10 or less.
                if (!(boolean) gpsFollowBtn.getTag()) {
                    if (lowPower) {
                        showLowPowerToast();
                        return;
                    }

                    final float accuracy = sendFollowThread.getAccuracy();
                    if (accuracy > 10.0f) {
                        showToast(R.string.weak_satellite_signal);
                        return;
                    }

                    final UnLookDialog dialog = new UnLookDialog(getContext());
                    dialog.setTitle(R.string.gps_follow_dialog_title);
                    dialog.setMessage(R.string.gps_follow_dialog_message);
                    dialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                        @Override
                        public void onSuccess() {
                            dialog.dismiss();
                            sendFollowThread.setFollow(true);

                            //现在的GPS跟踪开关
                            gpsFollowBtn.setTag(true);
                            gpsFollowBtn.setImageResource(R.drawable.ic_gps_follow_on);

                            gpsFollowBtn.setTag(R.id.gps_follow_btn, true);
                            ViewUtils.setEnabledByAlpha(trackBtn, false);
                        }
                    });
                    dialog.show();

                } else {
                    sendFollowThread.setFollow(false);
                    gpsFollowBtn.setTag(false);
                    gpsFollowBtn.setImageResource(R.drawable.ic_gps_follow_off);

                    // The stop path also marks a pending user change, so the next 194 confirmation
                    // is treated as a reply to this tap.
                    gpsFollowBtn.setTag(R.id.gps_follow_btn, true);
                    ViewUtils.setEnabledByAlpha(trackBtn, true);
                }
                break;
            }

            case R.id.gps_status_iv:
                // The first tap after a 1000 ms or longer pause resets the count to 0, so the
                // third quick tap reaches 2 and opens SeekPlaneActivity. The icon stays disabled
                // for 1500 ms so the activity is not launched twice.
                long now = System.currentTimeMillis();
                if (now - gpsButtonClickTime < 1000) {
                    gpsButtonClickCount++;
                } else {
                    gpsButtonClickCount = 0;
                }
                gpsButtonClickTime = now;
                if (gpsButtonClickCount >= 2) {
                    gpsButtonClickCount = 0;
                    gpsStatusIv.setEnabled(false);
                    startActivity(SeekPlaneActivity.class);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_TYPE_GPS_STATUS_IV, 1500);
                }

                break;
            case R.id.remote_control_v_iv:
                // Needs seven taps with gaps under 1000 ms before the hidden log panel and its
                // controls appear.
                now = System.currentTimeMillis();
                if (now - remoteControlClickTime < 1000) {
                    remoteControlClickCount++;
                } else {
                    remoteControlClickCount = 0;
                }
                remoteControlClickTime = now;
                if (remoteControlClickCount >= 6) {
                    remoteControlClickCount = 0;
                    logSv.setVisibility(View.VISIBLE);
                    logControlLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(getContext(), "显示日志", Toast.LENGTH_SHORT).show();
                }

                break;

            default:
                break;
        }
    }

    /**
     * The last logged strings let the alert, voltage, distance and position logs skip repeats; the
     * repeat counters still log every 20th identical voltage or distance line.
     */
    private String lastAlert;
    private int voltageLogRepeatCount = 0;
    private String lastVoltageLog;
    private int distanceLogRepeatCount = 0;
    private String lastDistanceLog;
    private String lastPositionLog;

    /**
     * The default Handler constructor binds to the looper of the thread that builds the activity,
     * which is the main thread, so every case here may touch views.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String alert;
            switch (msg.what) {

                // Message 2004 comes from onCbData when the first video frame arrives; the tag
                // check makes the one-second fade-out run once.
                case 2004:
                    if ((boolean) backgroundIv.getTag()) {
                        backgroundIv.setTag(false);
                        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(backgroundIv, "alpha", 1f, 0f);
                        fadeOut.setDuration(1000);
                        fadeOut.start();
                    }
                    break;
                case NOTIFY_UPDATE_FLY_ALERT:
                    //提示文本
                    alert = ((String) msg.obj).trim();

                    // The alert is logged only when it differs from the previous one, but the text
                    // view and the hide timer are updated on every packet.
                    if (!alert.equals(lastAlert)) {
                        addLog(alert);
                        lastAlert = alert;
                    }
                    boolean hideTip = true;
                    // The compass-failure alert, in either language, does not get the 5-second
                    // hide. When isFlying() is false it is cleared after 1000 ms instead; while
                    // flying it stays until another alert schedules a hide.
                    if ("指南针故障,需手动返航和降落".equals(alert) || "Prompt Compass failure,manual return and landing".equals(alert)) {
                        hideTip = false;
                        if (!isFlying()) {
                            myHandler.removeMessages(NOTIFY_HIDE_FLY_ALERT);
                            myHandler.sendEmptyMessageDelayed(NOTIFY_HIDE_FLY_ALERT, 1000);
                        }
                    }
                    if (hideTip) {
                        planeAlertTv.setText(alert);
                        myHandler.removeMessages(NOTIFY_HIDE_FLY_ALERT);
                        myHandler.sendEmptyMessageDelayed(NOTIFY_HIDE_FLY_ALERT, 5000);
                    }
                    planeAlertTv.setText(alert);

                    boolean go = true;
                    int code = -1;
                    // Maps alert text to an action code: stop-return gives 0 and return-home gives
                    // 5. The remote-control signal and low-voltage texts keep go true but leave
                    // code at -1, so neither branch below runs. Any other text sets go to false.
                    switch (alert) {
                        case "停止返航":
                        case "Stop return home":
                            code = 0;
                            break;
                        case "返回起飞点":
                        case "Return home":
                            code = 5;
                            break;
                        case "没有遥控器信号":
                        case "Remote control connection fails":

                            break;

                        default:
                            go = false;
                            break;
                        case "遥控器电压低":
                        case "Remote control low voltage":
                            break;
                    }

                    if (go) {
                        // Code 0 resets the return-home state only if the go-home tag is on. Code
                        // 5 cancels GPS follow, tracking and the waypoint markers, matching the
                        // teardown done by the land button.
                        if (code == 0 || code == 1) {

                            if ((boolean) goHomeBtn.getTag()) {
                                setDefaultStatus();
                            }
                        } else if (code == 4 || code == 5) {
                            //取消gps跟随
                            ViewUtils.setEnabledByAlpha(gpsFollowBtn, true);
                            gpsFollowBtn.setTag(false);
                            gpsFollowBtn.setImageResource(R.drawable.ic_gps_follow_off);
                            if (sendFollowThread != null) {
                                sendFollowThread.setFollow(false);
                            }

                            //关闭航迹
                            if (trackThread != null) {
                                trackThread.cancel();
                                showToast(R.string.clear_the_picture_frame);
                            }
                            trackThread = null;
                            trackBtn.setTag(false);
                            trackBtn.setImageResource(R.drawable.ic_track_off);
                            followView.setTouch(false);


                            FollowUtils.cancelPid();
                            if (sendControlThread != null)
                                sendControlThread.setRotate(64);

                            ViewUtils.setEnabledByAlpha(gpsFollowBtn, true);
                            myHandler.sendEmptyMessageDelayed(NOTIFY_CLEAN_FOLLOW_RECT, 200);
                            myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
                            mapLayout.cleanAllMarker();
                            pointFlying = false;
                        }
                    }
                    break;
                case NOTIFY_HIDE_FLY_ALERT://隐藏飞行警告

                    planeAlertTv.setText("");
                    break;

                case NOTIFY_CLOSE_SEND_CONTROL:
                    closeSendControl();
                    break;
                // Ends the one-second pulse, then replaces any pending close request with one 500
                // ms later; closeSendControl still keeps the thread alive while tracking or
                // return-home is on.
                case NOTIFY_TO_FLY:
                    if (sendControlThread != null)
                        sendControlThread.setToFlyValue(0);
                    toFlyBtn.setEnabled(true);
                    toFlyBtn.setImageResource(TO_FLY_RES[0]);
                    myHandler.removeMessages(NOTIFY_CLOSE_SEND_CONTROL);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 500);
                    break;
                case NOTIFY_TO_LAND:
                    if (sendControlThread != null)
                        sendControlThread.setToLandValue(0);
                    toLandBtn.setEnabled(true);
                    toLandBtn.setImageResource(TO_LAND_RES[0]);
                    myHandler.removeMessages(NOTIFY_CLOSE_SEND_CONTROL);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 500);
                    break;
                case NOTIFY_TYPE_GPS_STATUS_IV:
                    gpsStatusIv.setEnabled(true);
                    break;
                case NOTIFY_TYPE_STREAM_INFO:
                    // The text comes from the what == 2 branch of onCbData, which builds a String
                    // from the raw callback bytes.
                    streamInfoTv.setText((String) msg.obj);
                    break;
                case NOTIFY_TYPE_PHOTO:
                    photoBtn.setImageResource(R.drawable.ic_photo_off);
                    break;
                case NOTIFY_PHOTO:
                    // Tapping the button reuses the whole onClick photo path, including its device
                    // checks and debounce.
                    photoBtn.callOnClick();

                    //闪屏
                    backgroundIv.setBackgroundColor(Color.WHITE);
                    // Flashes the full screen white by fading backgroundIv from 0.9 alpha to 0
                    // over 800 ms; it is made visible at the start and GONE at the end.
                    ObjectAnimator oa = ObjectAnimator.ofFloat(backgroundIv, "alpha", .9f, 0f);
                    oa.setDuration(800);
                    oa.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            backgroundIv.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            backgroundIv.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    oa.start();
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CONTINUE_DETECTOR, 1200);
                    break;
                case NOTIFY_CONTINUE_DETECTOR:
                    LogUtils.i("---clean---");
                    if (detectorHandThread != null) {
                        // Re-enables detection and clears both remembered hands to -1, so a hand
                        // pose still in view is not read again as a repeat of the last gesture.
                        detectorHandThread.setAction(true);
                        detectorHandThread.setNowHand(-1);
                        detectorHandThread.setLastHand(-1);
                    }
                    break;
                case NOTIFY_CLEAN_FOLLOW_RECT:
                    followView.cleanView();
                    break;
                case NOTIFY_STOP_POINT_FLYING:
                    pointFlying = false;
                    break;
                case NOTIFY_TO_CLOSE_PHOTO_ANIM:
                    photoAnim.setVisibility(View.GONE);
                    break;

                // Each tick shows a digit that shrinks from 18x to 1x and fades out over 900 ms,
                // then posts the next digit 1000 ms later. The sequence is 3, 2, 1 and then
                // NOTIFY_PHOTO, and the phone vibrates only on 3. A null obj starts at "3".
                case 180501://手势倒计时
                    SoundPoolUtil.play(getContext(), R.raw.countdown);
                    AnimationSet set = new AnimationSet(true);
                    //创建一个缩放动画对象
                    ScaleAnimation scale = new ScaleAnimation(18, 1, 18, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                    scale.setDuration(900);
                    set.addAnimation(scale);

                    //创建一个透明动画对象
                    AlphaAnimation ap = new AlphaAnimation(1.0f, 0.0f);
                    ap.setDuration(900);
                    set.addAnimation(ap);

                    set.setFillAfter(true);

                    String countDownText = msg.obj == null ? "3" : (String) msg.obj;
                    handCountDownTv.setText(countDownText);
                    handCountDownTv.startAnimation(set);
                    Message countDownMsg = new Message();
                    countDownMsg.what = 180501;
                    switch (countDownText) {
                        case "3":
                            vibrate();
                            countDownMsg.obj = "2";
                            myHandler.sendMessageDelayed(countDownMsg, 1000);
                            break;
                        case "2":
                            countDownMsg.obj = "1";
                            myHandler.sendMessageDelayed(countDownMsg, 1000);
                            break;
                        default:
                            myHandler.sendEmptyMessageDelayed(NOTIFY_PHOTO, 1000);

                            break;
                    }
                    break;
                case 180502://手势录像
                    // Toggles recording through the same button path, then waits 3000 ms before
                    // gesture detection resumes.
                    recVideoBtn.callOnClick();
                    vibrate();
                    SoundPoolUtil.play(getContext(), R.raw.video_rec);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CONTINUE_DETECTOR, 3000);
                    break;

                case 180601://跟随框
                    // The tracker reports left, top, width and height in the 1280x720 frame, and a
                    // zero in any of them skips the update. With a screen width of 2340,
                    // coefficientX is about 0.547, so a frame left of 640 maps back to about 1170
                    // pixels.
                    int[] followRecPos = (int[]) msg.obj;
                    if (followRecPos[0] != 0 && followRecPos[1] != 0 && followRecPos[2] != 0 && followRecPos[3] != 0) {
                        Rect rect = new Rect();
                        rect.left = (int) (followRecPos[0] / coefficientX);
                        rect.top = (int) (followRecPos[1] / coefficientY);
                        rect.right = rect.left + (int) (followRecPos[2] / coefficientX);
                        rect.bottom = rect.top + (int) (followRecPos[3] / coefficientY);

                        followView.setFollowRect(rect);

                        //计算旋转角度
                        int x = followRecPos[0] + followRecPos[2] / 2;
                        int rotate = FollowUtils.getPidRotate(x);
                        if (isFollow) {

                            if (sendControlThread != null) {
                                sendControlThread.setRotate(rotate);
                            }
                        }
                    }
                    break;
                case 180602://跟随耗时
                    LogUtils.i("跟随耗时：" + msg.obj);
                    break;
                case 180600://跟丢
                    // On losing the target: clear isFollow, reset the PID, write the neutral
                    // rotate 64, clear the rectangle after 200 ms and ask the user to pick the
                    // target again.
                    isFollow = false;
                    LogUtils.e("跟丢了！！！！");
                    FollowUtils.cancelPid();
                    if (sendControlThread != null)
                        sendControlThread.setRotate(64);

                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLEAN_FOLLOW_RECT, 200);
                    showToast(R.string.lost_please_reselect_the_target);

                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setShowPhotoAnimation(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control);
        ButterKnife.bind(this);

        initView();
        initListener();

        initYuvListener();
        // Registering here is what routes telemetry packets into data(); onDestroy unregisters
        // with null.
        MyApplication.getInstance().setAnalysisListener(this);

        // When the app is set to auto-send settings, the popup is created without being shown so
        // that its settings packet goes out on entry.
        if (MyApplication.isAutoSendSetting()) {
            if (settingPopupWindow == null)
                settingPopupWindow = new SettingPopupWindow(getContext());
            settingPopupWindow.sendSettingData();
        }
    }

    @BindView(R.id.streamInfoTv)
    TextView streamInfoTv;


    private long mExitTime;

    private MultiTouchGestureDetector mMultiTouchGestureDetector;

    private float mScaleFactor = 3;

    private boolean isShowVideo = false;//是否开始显示视频了

    /**
     * Prepares screen metrics, the follow overlay, tag defaults, click wiring, icon sets, the
     * phone-location thread, the photo animation length and the zoom controls. onClick and data()
     * both depend on the tag defaults set here.
     */
    private void initView() {
        AppUtils.HEIGHT_PIXELS = ScreenUtils.getPxHeight(getContext());
        // The navigation bar height is added to the width, and follow() then uses this value as
        // the divisor for coefficientX.
        AppUtils.WIDTH_PIXELS = ScreenUtils.getPxWidth(getContext()) + ScreenUtils.getNavigationBarHeight(getContext());

        if (cameraSurfaceView != null) {
            cameraSurfaceView.setmScreenWidth(AppUtils.WIDTH_PIXELS);
            cameraSurfaceView.setmScreenHeigh(AppUtils.HEIGHT_PIXELS);
        }

        sharedPreferencesUtils = new SharedPreferencesUtils(getContext());

        followView = new FollowView(getContext());
        // Inserting at child index 1 places the overlay just above the first child of mLayout.
        mLayout.addView(followView, 1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        mMultiTouchGestureDetector = new MultiTouchGestureDetector(ControlActivity.this, new MultiTouchGestureDetectorListener());

        backgroundIv.setTag(true);

        backBtn.setOnClickListener(this);
        showControlBtn.setOnClickListener(this);
        albumBtn.setOnClickListener(this);
        vrBtn.setOnClickListener(this);
        revBtn.setOnClickListener(this);
        showFollowBtn.setOnClickListener(this);
        photoBtn.setOnClickListener(this);
        audioRecordBtn.setTag(false);
        audioRecordBtn.setOnClickListener(this);
        recVideoBtn.setTag(false);
        recVideoBtn.setOnClickListener(this);
        toFlyBtn.setOnClickListener(this);
        toLandBtn.setOnClickListener(this);
        goHomeBtn.setTag(false);
        goHomeBtn.setOnClickListener(this);
        detectorHandBtn.setOnClickListener(this);
        trackBtn.setTag(false);
        trackBtn.setOnClickListener(this);
        settingBtn.setOnClickListener(this);
        flightRecordBtn.setOnClickListener(this);
        mapShowBtn.setOnClickListener(this);
        mapZoomBtn.setTag(false);
        mapZoomBtn.setOnClickListener(this);
        deleteMarkerBtn.setOnClickListener(this);
        deleteSingleMarkerBtn.setOnClickListener(this);
        markerSendBtn.setOnClickListener(this);
        gpsFollowBtn.setTag(false);
        gpsFollowBtn.setTag(R.id.gps_follow_btn, false);
        gpsFollowBtn.setOnClickListener(this);
        mapTypeBtn.setTag(0);
        mapTypeBtn.setOnClickListener(this);
        gpsStatusIv.setOnClickListener(this);
        remoteControlVIv.setOnClickListener(this);

        closeLogBtn.setOnClickListener(this);
        cleanLogBtn.setOnClickListener(this);
        logScrollBtn.setTag(true);
        logScrollBtn.setOnClickListener(this);
        showLogBtn.setOnClickListener(this);


        // With DRONE_TYPE 4 the landing button gets a distinct busy icon; otherwise both landing
        // states use the idle image.
        if (MyApplication.DRONE_TYPE == 4) {
            TO_FLY_RES = new int[]{R.drawable.ic_to_fly_off, R.drawable.ic_to_fly_on};
            TO_LAND_RES = new int[]{R.drawable.ic_to_land_off, R.drawable.ic_to_land_on};
            PLANE_V_RES = new int[]{R.drawable.ic_plane_v_0, R.drawable.ic_plane_v_1, R.drawable.ic_plane_v_2, R.drawable.ic_plane_v_3, R.drawable.ic_plane_v_4, R.drawable.ic_plane_v_5};
        } else {
            TO_FLY_RES = new int[]{R.drawable.ic_to_fly_off, R.drawable.ic_to_fly_on};
            TO_LAND_RES = new int[]{R.drawable.ic_to_land_off, R.drawable.ic_to_land_off};
            PLANE_V_RES = new int[]{R.drawable.ic_plane_v_0, R.drawable.ic_plane_v_1, R.drawable.ic_plane_v_2, R.drawable.ic_plane_v_3, R.drawable.ic_plane_v_4, R.drawable.ic_plane_v_5};
        }

        toFlyBtn.setImageResource(TO_FLY_RES[0]);
        toLandBtn.setImageResource(TO_LAND_RES[0]);
        planeVIv.setImageResource(PLANE_V_RES[0]);
        prompt = getResources().getStringArray(R.array.prompt);
        // sendFollowThread is created and starts locating at once, so the GPS-follow click and
        // packet 194 call it without null checks until onDestroy clears it.
        sendFollowThread = new SendFollowThread(getContext());
        sendFollowThread.startLocation();

        AnimationDrawable animationDrawable = new AnimationDrawable();
        int duration = 1500;
        if (PlayInfo.deviceType == PlayInfo.DeviceType.UDP_4K) duration = 3500;

        // Adds 50 ms for each of the first 12 frames and 1000 ms for the last, so
        // PHOTO_ANIM_SUM_DURATION is 12 * 50 + 1000 = 1600 ms. The field only accumulates, so each
        // call to initView adds to it.
        for (int index = 0; index < PHOTO_ANIM.length; index++) {
            int res = PHOTO_ANIM[index];
            if (index == PHOTO_ANIM.length - 1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    animationDrawable.addFrame(getResources().getDrawable(res, null), duration);
                } else {
                    animationDrawable.addFrame(getResources().getDrawable(res), duration);
                }
                PHOTO_ANIM_SUM_DURATION += 1000;
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    animationDrawable.addFrame(getResources().getDrawable(res, null), 50);
                } else {
                    animationDrawable.addFrame(getResources().getDrawable(res), 50);
                }
                PHOTO_ANIM_SUM_DURATION += 50;
            }
        }
        //手势监听
        cameraSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mMultiTouchGestureDetector.onTouchEvent(motionEvent);
                return true;
            }
        });

        videoZoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The surface scale is 3 plus progress / 100, so progress 80 gives 3.8. The label
                // divides progress by max / 3.8 and adds 1, so it reads 1.0X at 0 and 4.8X at the
                // bar maximum, whatever that maximum is.
                mScaleFactor = 3 + progress / 100f;
                cameraSurfaceView.setmScaleFactor(mScaleFactor);
                float progressPerX = videoZoomSeekBar.getMax() / (4.8f - 1);
                float extraZoom = progress / progressPerX;
                videoZoomTv.setText(String.format(Locale.ENGLISH, "%.1fX", 1 + extraZoom));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Letting go at zero hides the bar and its label; pinching above 3 shows them
                // again.
                if (seekBar.getProgress() == 0) {
                    videoZoomSeekBar.setVisibility(View.GONE);
                    videoZoomTv.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initListener() {
        // Taps on the map add waypoint markers, except during a waypoint flight.
        mapLayout.setOnMapClickListener(new CustomMapView.OnMapClickListener() {
            @Override
            public void onMapClick(LngLat lngLat) {
                //点击地图坐标点
                if(!pointFlying){
                    mapLayout.addMarker(lngLat);
                }
            }
        });
    }

    /**
     * pointFlying is true from the aircraft's 4029 acknowledgement or start status until finish,
     * interruption, unsuitability or the timeout message. The default timeout of 10 seconds equals
     * the one-marker result of the upload formula.
     */
    private boolean pointFlying = false;
    private int pointFlyOutTime = 10;

    private void initYuvListener() {
        // Each decoded video frame is passed to whichever vision threads are running, and the
        // gesture thread is also told whether recording is on.
        cameraSurfaceView.setOnYuvUpdateListener(new CameraSurfaceView.OnYuvUpdateListener() {

            @Override
            public void onUpdate(byte[] data, int w, int h) {
                if (detectorHandThread != null) {
                    detectorHandThread.setYuvInfo(data, w, h);
                    detectorHandThread.setRecording((boolean) recVideoBtn.getTag());
                }
                if (trackThread != null) {
                    trackThread.setYuvInfo(data, w, h);
                }
            }
        });

        followView.setOnFollowListener(new FollowView.OnFollowListener() {

            @Override
            public void follow(int left, int top, int right, int bottom) {
                //获取矩形选取框的坐标并转化为720p
                if (coefficientX == 0 || coefficientY == 0) {
                    coefficientX = 1280f / AppUtils.WIDTH_PIXELS;
                    coefficientY = 720f / AppUtils.HEIGHT_PIXELS;
                }

                int l = (int) (left * coefficientX);
                int t = (int) (top * coefficientY);
                int r = (int) (right * coefficientX);
                int b = (int) (bottom * coefficientY);

                LogUtils.i("开始跟随", l, t, r, b);

                int[] rect = {
                        l,
                        t,
                        r,
                        b
                };

                // isFollow is set even when trackThread is null, but in that case no tracker
                // receives the rectangle.
                isFollow = true;
                if (trackThread != null)
                    trackThread.setFollowData(rect);
            }

            @Override
            public void onError() {
                myHandler.sendEmptyMessage(180600);
            }
        });

        // Touching the overlay pauses the tracker's following while a new box is drawn; returning
        // false lets followView run its own drawing logic.
        followView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (trackThread != null)
                            trackThread.setFollow(false);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * The listener keeps the recording tag and the button states in step with the real recording.
     * Photo, album, VR, reverse and audio stay disabled while recording, and the record button
     * shows an animated background.
     */
    private void record(boolean start) {
        FunctionUtils.OnRecordListener listener = new FunctionUtils.OnRecordListener() {
            @Override
            public void onStart() {
                recVideoBtn.setTag(true);

                //更换图标，禁用拍照，相册，录音
                ViewUtils.setEnabledByAlpha(photoBtn, false);
                ViewUtils.setEnabledByAlpha(albumBtn, false);
                ViewUtils.setEnabledByAlpha(vrBtn, false);
                ViewUtils.setEnabledByAlpha(revBtn, false);
                ViewUtils.setEnabledByAlpha(audioRecordBtn, false);

                recVideoBtn.setBackgroundResource(R.drawable.anim_reco);

                AnimationDrawable animationDrawable = (AnimationDrawable) recVideoBtn.getBackground();
                animationDrawable.start();
            }

            @Override
            public void onStop() {
                recVideoBtn.setTag(false);
                ViewUtils.setEnabledByAlpha(photoBtn, true);
                ViewUtils.setEnabledByAlpha(albumBtn, true);
                ViewUtils.setEnabledByAlpha(vrBtn, true);
                ViewUtils.setEnabledByAlpha(revBtn, true);
                ViewUtils.setEnabledByAlpha(audioRecordBtn, true);
                recVideoBtn.setBackgroundResource(R.drawable.ic_video_off);
            }
        };
        // Audio is included only when the audio tag is true, which happens only after the
        // microphone permission was granted.
        FunctionUtils.record(this, (boolean) audioRecordBtn.getTag(), start, null, listener);

    }

    private long mPhotographLastTime;//拍照点击时间


    /**
     * isFollow gates the rotate commands in case 180601; lowPower blocks waypoint upload, tracking
     * and GPS follow, and is set by the 0x0F status and battery level 1.
     */
    private boolean isFollow = false;//跟随
    private boolean lowPower = false;//低电量
    private int gpsStatus = 0;//GPS状态

    private int planeYAngle = 0;//前后角度
    private int planeXAngle = 0;//水平角度

    /**
     * Counts settings sends for the 0x01 request in the 4030 packet.
     */
    private int setCount = 0;

    /**
     * Handles telemetry packets by type. Each case reads fixed offsets in data, so the array must
     * be at least as long as the largest index that case reads.
     */
    @Override
    public void data(int type, byte[] data) {
        String voltageLog;
        String alert;
        switch (type) {
            case 194://GPS跟随开关状态

                // 0x00 confirms follow is off and 0x01 confirms it is on. The accuracy toast
                // appears only when the user had just requested a change and the button showed on.
                // The pending flag is always cleared afterwards.
                switch (data[0]) {

                    case 0x00:
                        if ((boolean) gpsFollowBtn.getTag(R.id.gps_follow_btn) && (boolean) gpsFollowBtn.getTag()) {
                            showCenterToast(R.string.inaccurate_accuracy);
                        }
                        gpsFollowBtn.setImageResource(R.drawable.ic_gps_follow_off);
                        gpsFollowBtn.setTag(false);
                        ViewUtils.setEnabledByAlpha(trackBtn, true);
                        sendFollowThread.setFollow(false);

                        break;
                    case 0x01:
                        gpsFollowBtn.setImageResource(R.drawable.ic_gps_follow_on);
                        gpsFollowBtn.setTag(true);
                        sendFollowThread.setFollow(true);
                        break;
                }
                gpsFollowBtn.setTag(R.id.gps_follow_btn, false);

                break;
            case 4027:
                //提示文本
                alert = null;
                try {
                    // The alert bytes are decoded as GB2312, and the text is handed to myHandler
                    // for display, de-duplication and action mapping.
                    alert = new String(data, "GB2312");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Message alertMsg = new Message();
                alertMsg.what = NOTIFY_UPDATE_FLY_ALERT;
                alertMsg.obj = alert;
                myHandler.sendMessage(alertMsg);
                break;
            case 208:
                // 0x20 stops and 0x10 starts recording, each only when the state differs. Starting
                // also reveals control groups 1 and 2 if they were hidden.
                byte recordValue = data[0];
                LogUtils.i("录像 " + recordValue);
                if (recordValue == 0x20 && (boolean) recVideoBtn.getTag()) {
                    //停止录像
                    record(false);
                } else if (recordValue == 0x10 && !(boolean) recVideoBtn.getTag()) {
                    //开始录像
                    record(true);
                    //显示操作界面
                    if (!ViewUtils.isVisible(controlLayout1)) {
                        controlLayout1.setVisibility(View.VISIBLE);
                        controlLayout2.setVisibility(View.VISIBLE);
                        showControlBtn.setImageResource(R.drawable.ic_control_on);
                    }
                }
                break;
            case 209:
                // A 209 packet triggers a shot by tapping the photo button, so the same device
                // checks and debounce apply.
                photoBtn.callOnClick();
                break;
            case NOTIFY_TYPE_UPDATE_FLY_INFO_GPS:
                //经纬度
                byte[] lonData = new byte[4];
                System.arraycopy(data, 0, lonData, 0, 4);
                // Incoming coordinates are little-endian and divided by 10,000,000. The bytes C0
                // B9 A6 43 assemble to 0x43A6B9C0, which is 1135000000, or 113.5 degrees.
                nowPlaneLon = (lonData[0] & 0xFF | (lonData[1] & 0xFF) << 8 | (lonData[2] & 0xFF) << 16 | (lonData[3] & 0xFF) << 24) / 10000000d;

                byte[] latData = new byte[4];
                System.arraycopy(data, 4, latData, 0, 4);
                nowPlaneLat = (latData[0] & 0xFF | (latData[1] & 0xFF) << 8 | (latData[2] & 0xFF) << 16 | (latData[3] & 0xFF) << 24) / 10000000d;

                // A zero in either coordinate is treated as no fix: the map, the saved last
                // location and the log are left untouched.
                if (0 != nowPlaneLat && 0 != nowPlaneLon) {
                    if (ViewUtils.isVisible(mapLayout)) {
                        mapLayout.movePlane(nowPlaneLon, nowPlaneLat, nowPlaneAngle);
                    }
                    sharedPreferencesUtils.savePlaneLastLocation(nowPlaneLon, nowPlaneLat);
                    String gLog = sendFollowThread.getMyLocation() == null ? "" :
                            String.format("坐标:[%s , %s] 精度:%s", sendFollowThread.getMyLocation().getLongitude(), sendFollowThread.getMyLocation().getLatitude(), sendFollowThread.getAccuracy());
                    // The log line combines the aircraft fix, the GPS status, the heading and
                    // tilt, and the phone's own location. It is printed every time but added to
                    // the log only when it changes.
                    String positionLog = String.format("飞机坐标[%s , %s]  gps信号:%s  角度:%s  前后倾斜角度:%s  左右倾斜角度:%s  手机gps信息:%s", nowPlaneLon, nowPlaneLat, gpsStatus, nowPlaneAngle, planeYAngle, planeXAngle, gLog);
                    LogUtils.print(positionLog);

                    if (!positionLog.equals(lastPositionLog)) {
                        addLog(positionLog);
                        lastPositionLog = positionLog;
                    }

                }
                break;
            case NOTIFY_TYPE_UPDATE_FLY_INFO_GPS_STATUS:
                //GPS信号
                gpsStatus = data[0];
                // Only 0 to 3 index GPS_STATUS_RES; negative or larger values leave the previous
                // icon in place.
                if (gpsStatus >= 0 && gpsStatus < GPS_STATUS_RES.length) {
                    // Statuses outside 0 to 3 keep the previous icon but are still stored in
                    // gpsStatus for the position log.
                    gpsStatusIv.setImageResource(GPS_STATUS_RES[gpsStatus]);
                }
                break;
            case NOTIFY_TYPE_UPDATE_FLY_INFO_ANGLE://飞机当前朝向角度
                // The heading is big-endian with data[0] as the high byte, so bytes 0x01 0x2C give
                // 300.
                nowPlaneAngle = data[1] & 0xFF | (data[0] & 0xFF) << 8;
                break;
            case NOTIFY_TYPE_UPDATE_FLY_INFO_HORIZONTAL_ANGLE:
                // The tilt bytes are stored as signed values, so a byte of 0xF6 becomes -10.
                planeYAngle = data[0];
                planeXAngle = data[1];
                break;
            case 4029:
                // Waypoint status. 0x01 and 0x02 mark the flight active and restart the timeout;
                // 0x03 and 0x04 end it and clear the map path; 0x05 ends it without touching the
                // map.
                switch (data[0]) {
                    case 0x01:
                        LogUtils.i("飞机收到数据");
                        pointFlying = true;
                        myHandler.removeMessages(NOTIFY_STOP_POINT_FLYING);
                        myHandler.sendEmptyMessageDelayed(NOTIFY_STOP_POINT_FLYING, pointFlyOutTime * 1000);
                        break;
                    case 0x02:
                        //开始飞行
                        LogUtils.i("开始飞行");
                        showToast(getString(R.string.begin_flying));
                        pointFlying = true;
                        myHandler.removeMessages(NOTIFY_STOP_POINT_FLYING);
                        myHandler.sendEmptyMessageDelayed(NOTIFY_STOP_POINT_FLYING, pointFlyOutTime * 1000);
                        break;
                    case 0x03:
                        //飞行中断
                        LogUtils.i("飞行中断");

                        showToast(getString(R.string.flight_interruption));
                        mapLayout.finishFlying();
                        pointFlying = false;
                        myHandler.removeMessages(NOTIFY_STOP_POINT_FLYING);
                        break;
                    case 0x04:
                        //完成飞行
                        LogUtils.i("飞行完成");

                        showToast(getString(R.string.flight_complete));
                        mapLayout.finishFlying();
                        pointFlying = false;
                        myHandler.removeMessages(NOTIFY_STOP_POINT_FLYING);
                        break;
                    case 0x05:
                        //不适合飞行
                        LogUtils.i("不适合飞行");
                        showToast(getString(R.string.unsuitable_flying));
                        pointFlying = false;
                        myHandler.removeMessages(NOTIFY_STOP_POINT_FLYING);
                        break;

                }
                break;
            case 4030:
                // Flight status. 0x00 acknowledges settings, 0x01 requests them, 0x03 is take-off,
                // 0x02 and 0x08 are stops, and 0x0F reports low power.
                switch (data[0]) {
                    case 0x00:
                        LogUtils.i("飞机收到设置数据");
                        if (settingPopupWindow != null)
                            settingPopupWindow.sendSuccess();
                        break;

                    case 0x01:
                        LogUtils.i("情求发送设置数据");
                        // The request sends settings only when no popup exists yet; once the popup
                        // exists, later 0x01 requests do nothing here.
                        if (settingPopupWindow == null) {
                            settingPopupWindow = new SettingPopupWindow(getContext());
                            if (setCount == 50) {
                                settingPopupWindow.sendSettingData();
                                setCount = 0;
                            }
                            settingPopupWindow.sendSettingData();
                            setCount++;
                        }

                        break;
                    case 0x03:
                        //起飞
                        LogUtils.i("飞机起飞");
                        // Take-off starts a flight record and, when a fix and an initialised map
                        // exist, marks the take-off point.
                        initFlightBean();
                        if (0 != nowPlaneLon && 0 != nowPlaneLat) {
                            if (mapLayout != null && mapLayout.isInit()) {
                                mapLayout.showPlaneToFlyMarker(new LngLat(nowPlaneLon, nowPlaneLat));
                            }
                        }
                        break;
                    case 0x02:
                        LogUtils.i("飞机正常停止");
                        // Both stop kinds save the record, reset return-home and GPS follow, and
                        // remove the take-off marker.
                        saveFlightBean();
                        setDefaultStatus();
                        mapLayout.cleanPlaneToFlyMarker();
                        break;
                    case 0x08:
                        LogUtils.i("飞机紧急停止");
                        saveFlightBean();
                        setDefaultStatus();
                        mapLayout.cleanPlaneToFlyMarker();
                        break;
                    case 0x0F:
                        //低电量
                        lowPower = true;
                        if (planeVIv.getTag() == null)
                            planeVIv.setTag(6);
                        if ((int) planeVIv.getTag() >= 2) {
                            planeVIv.setImageResource(PLANE_V_RES[1]);
                            planeVIv.setTag(2);
                        }
                        //关闭航迹
                        if (trackThread != null) {
                            trackThread.cancel();
                            showToast(R.string.clear_the_picture_frame);
                        }
                        trackThread = null;
                        trackBtn.setTag(false);
                        trackBtn.setImageResource(R.drawable.ic_track_off);
                        followView.setTouch(false);

                        FollowUtils.cancelPid();
                        if (sendControlThread != null)
                            sendControlThread.setRotate(64);

                        ViewUtils.setEnabledByAlpha(gpsFollowBtn, true);
                        myHandler.sendEmptyMessageDelayed(NOTIFY_CLEAN_FOLLOW_RECT, 200);
                        myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
                        break;
                }
                break;
            case NOTIFY_TYPE_UPDATE_FLY_INFO_DISTANCE:
                //图传距离

                float flyInfoDistance = ObjectUtils.byte2ToShort2(new byte[]{data[0], data[1]}) / 10f;
                float flyInfoHeight = ObjectUtils.byte2ToShort2(new byte[]{data[2], data[3]}) / 10f;
                float flyInfoSpeed = ObjectUtils.byte2ToShort2(new byte[]{data[4], data[5]}) / 10f;
                float flyInfoVerticalSpeed = ObjectUtils.byte2ToShort2(new byte[]{data[6], data[7]}) / 10f;


                if (flyInfoDistance < 0) flyInfoDistance = 0;
                // Heights between -2 and 0 are shown as 0; anything at or below -2 is kept as is.
                if (flyInfoHeight > -2.0f && flyInfoHeight < 0) {
                    flyInfoHeight = 0;
                }
                if (flyInfoSpeed < 0) flyInfoSpeed = 0;

                //状态
                if (flyInfoDistanceStats.size() >= 3)
                    flyInfoDistanceStats.remove(0);
                flyInfoDistanceStats.add(data[8]);
                // A run of three 15s writes the exact zero string that isFlying() compares
                // against, which makes isFlying() return false.
                if (flyInfoDistanceStats.size() >= 3 && flyInfoDistanceStats.get(0) == 15 && flyInfoDistanceStats.get(1) == 15 && flyInfoDistanceStats.get(2) == 15) {
                    planeDistanceInfoTv.setText("D:0.0 H:0.0 DS:0.0 VS:0.0");
                } else if (data[8] != 15) {
                    StringBuffer sb = new StringBuffer(String.format("D:%s H:%s DS:%s VS:%s", flyInfoDistance, flyInfoHeight, flyInfoSpeed, flyInfoVerticalSpeed));
                    planeDistanceInfoTv.setText(sb);
                    // The text view was already set, so the raw hex added for distances over 1200
                    // appears only in the log.
                    if (flyInfoDistance > 1200) {
                        sb.append("  byte:").append(ObjectUtils.bytesToHexString(data));
                    }

                    if (!sb.toString().equals(lastDistanceLog)) {
                        addLog(sb.toString());
                        lastDistanceLog = sb.toString();
                    } else {
                        // An identical line is logged again every 20th repeat.
                        if (++distanceLogRepeatCount >= 20) {
                            distanceLogRepeatCount = 0;
                            addLog(sb.toString());
                            lastDistanceLog = sb.toString();
                        }
                    }

                    // The record is created on demand, so distance packets start one even without
                    // a take-off status; it keeps the largest distance, height and speed seen.
                    initFlightBean();
                    //高距
                    if (flyInfoDistance > flightBean.getDistance()) {
                        flightBean.setDistance(flyInfoDistance);
                    }
                    //高度
                    if (flyInfoHeight > flightBean.getAltitude()) {
                        flightBean.setAltitude(flyInfoHeight);
                    }
                    //飞行速度
                    if (flyInfoSpeed > flightBean.getSpeed()) {
                        flightBean.setSpeed(flyInfoSpeed);
                    }
                }
                break;

            case 2016:
                // Packet 2016 resets both battery level tags to full and advances the plane index.
                planeVIv.setTag(6);
                remoteControlVIv.setTag(6);

                sharedPreferencesUtils.nextPlaneIndex();
                break;

            case 216:
                // Control voltage packet; the combined voltage log is de-duplicated with a re-log
                // every 20th repeat.
                flyInfoControlV = ElectricityUtils.toFloat(data[0]);
                voltageLog = "飞机电压=" + flyInfoPlaneV + "    遥控电压=" + flyInfoControlV;
                if (!voltageLog.equals(lastVoltageLog)) {
                    addLog(voltageLog);
                    lastVoltageLog = voltageLog;
                } else {
                    if (++voltageLogRepeatCount >= 20) {
                        voltageLogRepeatCount = 0;
                        addLog(voltageLog);
                        lastVoltageLog = voltageLog;
                    }
                }

                // A reading of 0 leaves the icon alone. The previous level, or 6 when unset, is
                // passed to ElectricityUtils.control, levels 1 to 6 select remote_control_0 to
                // remote_control_5, and the new level is stored back for the next reading.
                if (flyInfoControlV != 0) {
                    if (remoteControlVIv.getTag() == null) {
                        remoteControlVIv.setTag(6);
                    }
                    int lastRemoteControlVIvIndex = (int) remoteControlVIv.getTag();
                    int index = ElectricityUtils.control(flyInfoControlV, lastRemoteControlVIvIndex);

                    switch (index) {
                        case 1:
                            remoteControlVIv.setImageResource(R.drawable.ic_remote_control_0);
                            break;
                        case 2:
                            remoteControlVIv.setImageResource(R.drawable.ic_remote_control_1);
                            break;
                        case 3:
                            remoteControlVIv.setImageResource(R.drawable.ic_remote_control_2);
                            break;
                        case 4:
                            remoteControlVIv.setImageResource(R.drawable.ic_remote_control_3);
                            break;
                        case 5:
                            remoteControlVIv.setImageResource(R.drawable.ic_remote_control_4);
                            break;
                        case 6:
                            remoteControlVIv.setImageResource(R.drawable.ic_remote_control_5);
                            break;
                    }

                    remoteControlVIv.setTag(ElectricityUtils.control(flyInfoControlV, lastRemoteControlVIvIndex));
                }

                break;
            case 215:
                // Plane voltage packet. The previous level, or 6 when unset, is passed to
                // ElectricityUtils.newPlane. Level 2 leaves the icon and lowPower unchanged, level
                // 1 sets lowPower, and levels 3 to 6 clear it and store the level in the tag.
                flyInfoPlaneV = ElectricityUtils.toFloat(data[0]);

                //飞机电压
                if (planeVIv.getTag() == null)
                    planeVIv.setTag(6);
                int lastPlaneVIvIndex = (int) planeVIv.getTag();
                int index = ElectricityUtils.newPlane(flyInfoPlaneV, lastPlaneVIvIndex);

                switch (index) {
                    case 2:

                        break;
                    case 1:
                        planeVIv.setImageResource(PLANE_V_RES[0]);
                        planeVIv.setTag(1);
                        lowPower = true;
                        break;
                    case 3:
                        planeVIv.setImageResource(PLANE_V_RES[2]);
                        planeVIv.setTag(3);
                        lowPower = false;
                        break;
                    case 4:
                        planeVIv.setImageResource(PLANE_V_RES[3]);
                        planeVIv.setTag(4);
                        lowPower = false;
                        break;
                    case 5:
                        planeVIv.setImageResource(PLANE_V_RES[4]);
                        planeVIv.setTag(5);
                        lowPower = false;
                        break;
                    case 6:
                        planeVIv.setImageResource(PLANE_V_RES[5]);
                        planeVIv.setTag(6);
                        lowPower = false;
                        break;
                }
                break;

        }
    }

    @Override
    public void onCbData(int what, byte[] cbData, int sizes) {
        super.onCbData(what, cbData, sizes);

        // what 5 arrives with video frames and starts the background fade once; what 2 carries
        // stream status text, which is posted to myHandler.
        switch (what) {
            case 5:
                isShowVideo = true;
                if ((boolean) backgroundIv.getTag()) {
                    myHandler.sendEmptyMessage(2004);
                }
                break;
            case 2://图传状态数据

                String data = new String(cbData);
                Message msg = new Message();
                msg.what = NOTIFY_TYPE_STREAM_INFO;
                msg.obj = data;
                myHandler.sendMessage(msg);
                break;
        }
    }

    /**
     * Idempotent: the date is stamped only when the record is first created, so later calls keep
     * the same start time.
     */
    private void initFlightBean() {
        if (flightBean == null) {
            flightBean = new FlightBean();
            flightBean.setDate(System.currentTimeMillis());
        }
    }

    /**
     * 保存飞行信息
     */
    private void saveFlightBean() {
        if (flightBean != null) {
            if (flightDao == null) {
                flightDao = new FlightDao(getContext());
            }
            flightDao.save(flightBean);
            LogUtils.i("保存飞行记录 " + flightBean);
            flightBean = null;
        } else {
            LogUtils.e("保存飞行记录失败");
        }
    }

    private FlightBean flightBean;
    private FlightDao flightDao;

    /**
     * Clears GPS follow and return-home in both the UI and the threads. If the control thread
     * exists, it sends go-home 0 and asks to close after 1000 ms.
     */
    private void setDefaultStatus() {
        //取消gps飞行
        ViewUtils.setEnabledByAlpha(gpsFollowBtn, true);
        gpsFollowBtn.setTag(false);
        gpsFollowBtn.setImageResource(R.drawable.ic_gps_follow_off);
        sendFollowThread.setFollow(false);

        //正常，取消返航
        goHomeBtn.setImageResource(R.drawable.ic_go_home_off);
        goHomeBtn.setTag(false);

        if (sendControlThread != null) {
            sendControlThread.setGoHome(0);
            myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);

        }

    }

    /**
     * Creates and starts the control thread once; callers that write to sendControlThread right
     * after this rely on it being non-null.
     */
    private void startSendControl() {
        if (sendControlThread == null) {
            sendControlThread = new SendControlThread();
            sendControlThread.start();
        }
    }

    /**
     * Stops the thread only when the track and go-home tags are both false, so a delayed close
     * request cannot cut off an active mode.
     */
    private void closeSendControl() {
        //可以关闭线程,不在跟踪与返航
        if (!(boolean) trackBtn.getTag() && !(boolean) goHomeBtn.getTag()) {
            realCloseSendControl();
        }
    }

    /**
     * Stops unconditionally; callers must check the mode tags first, which closeSendControl does.
     */
    private void realCloseSendControl() {
        if (sendControlThread != null) {
            sendControlThread.cancel();
            sendControlThread = null;
        }
    }


    /**
     * Every line goes to LogRecordUtils. The on-screen panel gets a line with an HH:mm:ss prefix
     * only while the panel is visible, and it scrolls to the bottom when the scroll tag is true.
     */
    private void addLog(String log) {
        if (log != null) {
            LogRecordUtils.addLog(log);
            if (ViewUtils.isVisible(logSv)) {
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
                Date curDate = new Date(System.currentTimeMillis());
                String logText = "\n" + timeFormat.format(curDate) + " : " + log;
                logTv.append(logText);
                if ((boolean) logScrollBtn.getTag()) {
                    logSv.fullScroll(ScrollView.FOCUS_DOWN);
                }
            }
        }
    }

    /**
     * Counts as flying unless the distance text is the exact zero string written by the three-15s
     * reset, and only once a position fix exists.
     */
    private boolean isFlying() {
        return !"D:0.0 H:0.0 DS:0.0 VS:0.0".equals(planeDistanceInfoTv.getText().toString()) && 0 != nowPlaneLat && 0 != nowPlaneLon;
    }

    /**
     * A 200 ms pulse, skipped when the device has no vibrator.
     */
    public void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(200);
        }
    }


    //获取添加了图标的字符串
    public CharSequence getDetectorHandDialogTitle() {
        Bitmap first = BitmapFactory.decodeResource(getResources(), R.drawable.img_detector_hand_type_0);
        Bitmap second = BitmapFactory.decodeResource(getResources(), R.drawable.img_detector_hand_type_1);
        ImageSpan imgSpan_1 = new ImageSpan(getContext(), first);
        ImageSpan imgSpan_2 = new ImageSpan(getContext(), second);
        String message;
        if (AppUtils.isChinese()) {
            message = "温馨提示:请在光线充足,摄像头顺光,3米范围内操作.右手[BITMAP0]为录像,右手[BITMAP1]为拍照";
        } else {
            message = "Warm tip:Under the adequate light circumstances, camera follows the light direction,within 3 meters. [BITMAP0]:Take Video [BITMAP1]:Take Photos";
        }
        int index0 = message.indexOf("[BITMAP0]");
        int index1 = message.indexOf("[BITMAP1]");

        SpannableString spannableString = new SpannableString(message);
        spannableString.setSpan(imgSpan_1, index0, index0 + "[BITMAP0]".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(imgSpan_2, index1, index1 + "[BITMAP1]".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Only the icon is reset to off; the visibility of the control groups is left unchanged.
        showControlBtn.setImageResource(R.drawable.ic_control_off);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapLayout.onResume();
        if (detectorHandThread != null) {
            detectorHandThread.setAction(true);
        }
    }

    /**
     * Pausing stops an ongoing recording and suspends gesture detection; onResume re-enables
     * detection.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapLayout.onPause();
        if ((boolean) recVideoBtn.getTag()) {
            record(false);
        }
        if (detectorHandThread != null) {
            detectorHandThread.setAction(false);
        }
    }

    /**
     * Unregisters from telemetry first and then cancels every worker thread that is still running,
     * so no packets or frames reach the worker threads afterwards.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.i("--onDestroy--");

        mapLayout.onDestroy();
        MyApplication.getInstance().setAnalysisListener(null);

        if (sendControlThread != null) {
            sendControlThread.cancel();
            sendControlThread = null;
        }
        if (detectorHandThread != null) {
            detectorHandThread.cancel();
            detectorHandThread = null;
        }
        if (sendFollowThread != null) {
            sendFollowThread.cancel();
            sendFollowThread = null;
        }
        if (trackThread != null) {
            trackThread.cancel();
            trackThread = null;
        }


    }

    /**
     * Every exit path through finish, including back, album and flight record, advances the saved
     * plane index.
     */
    @Override
    public void finish() {
        super.finish();
        sharedPreferencesUtils.nextPlaneIndex();
    }

    @Override
    public void onBackPressed() {
        // The first back press only shows a hint; a second press within 2000 ms exits.
        long mNowTime = System.currentTimeMillis();
        if (mNowTime - mExitTime > 2000) {
            mExitTime = mNowTime;
            showToast(getText(R.string.double_click_exit).toString());
        } else {
            finish();
        }
    }

    /**
     * Static, so these values outlive a single instance of the screen; onClick writes them when
     * the control or map-zoom toggles change.
     */
    private static boolean isShowControlBtn = false;
    private static boolean isMapEnlarged = false;

    public void showLowPowerToast() {
        showCenterToast(R.string.low_power_hint);
    }

    public void showCenterToast(int strId) {
        Toast toast = Toast.makeText(getContext(), strId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private static final int[] PHOTO_ANIM = {R.drawable.img_photo_anim1,
            R.drawable.img_photo_anim2,
            R.drawable.img_photo_anim3,
            R.drawable.img_photo_anim4,
            R.drawable.img_photo_anim5,
            R.drawable.img_photo_anim6,
            R.drawable.img_photo_anim7,
            R.drawable.img_photo_anim8,
            R.drawable.img_photo_anim9,
            R.drawable.img_photo_anim10,
            R.drawable.img_photo_anim11,
            R.drawable.img_photo_anim12,
            R.drawable.img_photo_anim13};
    /**
     * Summed by initView from the frame durations and used as the delay before photoAnim is
     * hidden.
     */
    private int PHOTO_ANIM_SUM_DURATION = 0;

    /**
     * Pinch zoom for the video, applied only after the first frame has arrived.
     */
    private final class MultiTouchGestureDetectorListener extends MultiTouchGestureDetector.SimpleOnMultiTouchGestureListener {
        @Override
        public void onScale(MultiTouchGestureDetector detector) {
            if (isShowVideo) {
                mScaleFactor *= detector.getScale();
                // The factor is multiplied by the pinch scale and clamped to 3.0 to 3.8. For
                // example, 3.6 * 1.2 = 4.32 is clamped to 3.8, which moves the bar to progress 80.
                // The bar shows only above 3.
                mScaleFactor = Math.max(3.0f, Math.min(mScaleFactor, 3.8f));
                cameraSurfaceView.setmScaleFactor(mScaleFactor);
                if (mScaleFactor > 3) {
                    videoZoomSeekBar.setVisibility(View.VISIBLE);
                    videoZoomTv.setVisibility(View.VISIBLE);
                } else {
                    videoZoomSeekBar.setVisibility(View.GONE);
                    videoZoomTv.setVisibility(View.GONE);
                }
                float progress = (mScaleFactor - 3) * 100;
                videoZoomSeekBar.setProgress((int) progress);
            }
        }

        @Override
        public void onRotate(MultiTouchGestureDetector detector) {

        }

        @Override
        public void onMove(MultiTouchGestureDetector detector) {

        }
    }
}
