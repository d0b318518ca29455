/*
 * Runs a full-screen capture screen for native code in one of three modes chosen by an int: 0
 * takes a photo through a camera controller, 1 records audio through a tools object supplied by
 * native code, and 2 records MP4 video with MediaRecorder. The static show launcher packs the
 * arguments into intent extras, onCreate reads them back and builds either the audio layout or the
 * camera layout, and onClick moves each mode between a capture screen and a review screen with
 * play, OK and close buttons. Output path, MIME type, result code and message collect in fields
 * and are sent once to native code from onDestroy. Static rotation fields decide where buttons sit
 * and how they turn.
 */
package com.app.mobile;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.RotateAnimation;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;

import akcl.dev.grm.R;
import config.IntConfig;
import resources.ResourceIds;
import settings.AppConstants;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;

/**
 * Acts as its own click listener for the close, shutter, play and OK buttons; the switch and flash
 * buttons and the video surface use ClickHandler instances instead.
 */
public class CaptureActivity extends ComponentActivity implements View.OnClickListener {
    /**
     * MEDIA_DIR is created under the cache directory in onCreate; VIDEO_DIR is passed to
     * Utils.createMediaFile for each new video recording.
     */
    public static final String MEDIA_DIR = "multimedia";
    public static final String VIDEO_DIR = "multimedia/video";
    public static final String PHOTO_DIR = "multimedia/photo";

    static {
        // Reads that force initialization of the referenced classes.
        ResourceIds defaults = AppConstants.DEFAULTS;
        int configValue = IntConfig.VALUE;
    }

    /**
     * Handle passed to both native calls; it stays nonzero until onDestroy reports the result, and
     * is then set to 0 so the report happens at most once.
     */
    public long nativeHandle;
    /**
     * 0 photo, 1 audio, 2 video; selects the branch taken in onCreate, onClick, onPause, onResume
     * and tryResumeCapture.
     */
    public int mode;
    public String outputPath;
    public String mimeType;
    /**
     * Code reported to native code: 0 success, 1 back pressed, 2 from finishWithFile, 3 from
     * finishWithError, 4 from finishCancelled, 5 when no tools object exists, or the nonzero code
     * returned by startAudioRecording.
     */
    public int resultCode = 0;
    /**
     * Filled in this class only by finishWithFile and finishWithError.
     */
    public String errorMessage;

    public PreviewHolder previewHolder;
    public MediaRecorder mediaRecorder;
    public FrameLayout rootLayout;
    public OverlayView playbackLayout;
    public OverlayView photoPreviewLayout;
    public TextView elapsedTextView;
    public TextView durationTextView;
    public SeekBar seekBar;
    public ImageView micIcon;
    public ImageButton closeButton;
    public ImageButton recordButton;
    public ImageButton switchButton;
    public ImageButton flashButton;
    public ImageButton okButton;
    public ImageButton playButton;
    public Chronometer timerView;
    public ProgressBar progressBar;
    public Timer recordTimer;
    public Handler progressHandler;
    public MediaPlayer mediaPlayer;
    /**
     * True while the live camera preview is the active screen in modes 0 and 2; false while a
     * captured result is under review.
     */
    public boolean isCameraMode;
    public OrientationListener orientationListener;
    public int lastRotation = -1;

    public CameraController cameraController;
    /**
     * Cache for resolveCameraImplClass, shared by all instances and by the static query methods.
     */
    public static Class cameraImplClass;

    public int quality;
    public int previewWidth;
    public int previewHeight;

    /**
     * SystemClock time at which onPause froze the audio chronometer; 0 means no pause is pending
     * for onResume to make up.
     */
    public long pauseElapsedTime;
    /**
     * Set once a video recorder has been prepared with a file or audio recording has started;
     * releaseRecorder resets the recorder only while it is true.
     */
    public boolean hasRecordingFile;
    public boolean isRecording;
    public boolean isPlaying;
    public boolean monochrome;
    public int flashMode;
    public String photoStamp;
    /**
     * Review playback position in ms, advanced by wall-clock deltas from lastTickTime when
     * playback is paused rather than read from the player.
     */
    public long playbackPosition;
    public long lastTickTime;
    public boolean autoRotate;

    /**
     * When non-null, OK in photo mode shows a spinner and blocks touches instead of finishing.
     */
    public PhotoCallback photoCallback;

    public String audioOutputPath;
    public int audioFormat;
    public boolean audioStereo;
    public int audioSampleRate;
    public int audioBitRate;
    public boolean startRecordingOnCreate;
    public boolean disableListening;
    /**
     * When set, audio recording is allowed to continue while paused and the screen is not held on.
     */
    public boolean backRecording;

    /**
     * Angles in degrees (0, 90, 180, 270): defaultRotation is where the camera screen starts and
     * currentRotation is the angle buttons are laid out for; both are static.
     */
    public static int defaultRotation = 0;
    public static int currentRotation = 0;

    private static final int ROTATION_NORMAL = 0;
    private static final int ROTATION_90 = 90;
    private static final int ROTATION_180 = 180;
    private static final int ROTATION_270 = 270;

    /**
     * Copied from Utils.isNaturalOrientation when the camera layout is built; false makes
     * normalizeAngle add 90 and changes the getCameraRotation table.
     */
    public static boolean isNaturalOrientation = true;
    /**
     * Display rotation index read from the launching activity by show before this activity starts.
     */
    public static int displayRotation = 0;

    /**
     * Reused by formatTime, which switches it to UTC before each use.
     */
    public final Calendar calendar = Calendar.getInstance();
    public final TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");

    /**
     * Maps the static currentRotation and the natural-orientation flag to a camera rotation for a
     * front (true) or back camera. With natural orientation, 0 gives 90 for front and 270 for
     * back, 90 gives 0 for both, 180 gives 270 front and 90 back, and 270 gives 180 for both.
     * Without it, 0 and 180 pass through, while 90 and 270 become 270 and 90 for the front camera
     * and stay as they are for the back one. Any other value gives 0.
     */
    public static int getCameraRotation(boolean cameraFront) {
        switch (currentRotation) {
            case ROTATION_NORMAL:
                return isNaturalOrientation ? cameraFront ? ROTATION_90 : ROTATION_270 : ROTATION_NORMAL;

            case ROTATION_90:
                return isNaturalOrientation ? ROTATION_NORMAL : cameraFront ? ROTATION_270 : ROTATION_90;

            case ROTATION_180:
                return isNaturalOrientation ? cameraFront ? ROTATION_270 : ROTATION_90 : ROTATION_180;

            case ROTATION_270:
                return isNaturalOrientation ? ROTATION_180 : cameraFront ? ROTATION_90 : ROTATION_270;

            default:
                return ROTATION_NORMAL;
        }
    }

    /**
     * Builds a 300 ms rotation about the pivot (px, py) that stays applied after it ends. The two
     * rewrites keep turns between 0 and 270 to a quarter turn: 0 to 270 becomes 360 to 270, a
     * quarter turn back instead of three quarters forward, and 270 to 0 becomes 270 to 360.
     */
    public static RotateAnimation createRotateAnimation(float px, float py, int from, int to) {
        if (from == 0 && to == 270) {
            from = 360;
        } else if (from == 270 && to == 0) {
            to = 360;
        }
        RotateAnimation animation = new RotateAnimation(from, to, px, py);
        animation.setDuration(300);
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        return animation;
    }

    /**
     * Puts a wrap-content view at the edge matching the angle: 90 at the right middle, 270 at the
     * left middle, 180 at the bottom centre, any other value at the top centre; used for the video
     * timer.
     */
    public static FrameLayout.LayoutParams createCenterLayoutParams(int rotation) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = rotation == 90 ? Gravity.RIGHT | Gravity.CENTER_VERTICAL : rotation == 270 ? Gravity.LEFT | Gravity.CENTER_VERTICAL : rotation == 180 ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL : Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        return lp;
    }

    // Shifts the angle by 90 degrees when the natural orientation flag is off.
    public final int normalizeAngle(int angle) {
        if (isNaturalOrientation) {
            return angle;
        }
        // Example: 270 becomes 360 and the loop subtracts once to give 0; 90 becomes 180. Inputs
        // from 0 to 270 pass through the loop at most once.
        int normalized = angle + 90;
        while (normalized >= 360) {
            normalized -= 360;
        }
        return normalized;
    }

    /**
     * Picks the camera implementation once and caches it: CameraNewImpl when the API level is at
     * least 22 and its static isCamera2ApiSupported returns true, otherwise CameraOldImpl. A
     * reflection failure, or a null answer that cannot unbox, also falls back to CameraOldImpl, so
     * the method never returns null.
     */
    public static Class resolveCameraImplClass() {
        if (cameraImplClass == null) {
            try {
                if (Build.VERSION.SDK_INT >= 22 && (Boolean) CameraNewImpl.class.getDeclaredMethod("isCamera2ApiSupported", new Class[0]).invoke(CameraNewImpl.class, new Object[0])) {
                    cameraImplClass = CameraNewImpl.class;
                }
                if (cameraImplClass == null) {
                    cameraImplClass = CameraOldImpl.class;
                }
            } catch (Exception e) {
                e.printStackTrace();
                cameraImplClass = CameraOldImpl.class;
            }
        }
        return cameraImplClass;
    }

    /**
     * Turns the flashlight off through DeviceToolsManager before querying; any exception from the
     * camera API counts as having no camera.
     */
    @Keep
    public static boolean isCameraSupported() {
        DeviceToolsManager.turnFlashlightOff();
        try {
            return Camera.getNumberOfCameras() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Checks that some camera exists, then asks the chosen implementation's static method of the
     * same name by reflection; Boolean.TRUE.equals turns a null answer into false, and any failure
     * also gives false.
     */
    @Keep
    public static boolean isSpecificDeviceCameraSupported(int cameraType) {
        if (!isCameraSupported()) {
            return false;
        }
        DeviceToolsManager.turnFlashlightOff();
        try {
            Class implClass = resolveCameraImplClass();
            return Boolean.TRUE.equals(implClass.getDeclaredMethod("isSpecificDeviceCameraSupported", Integer.TYPE).invoke(implClass, cameraType));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns null both when the camera type is unsupported and when the reflective call fails, so
     * callers cannot tell the two apart.
     */
    @Keep
    public static int[] getSupportedCameraResolutions(int cameraType) {
        if (isSpecificDeviceCameraSupported(cameraType)) {
            DeviceToolsManager.turnFlashlightOff();
            try {
                Class implClass = resolveCameraImplClass();
                return (int[]) implClass.getDeclaredMethod("getSupportedCameraResolutions", Integer.TYPE).invoke(implClass, cameraType);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Launches this activity from App.sActivity, storing the arguments as extras under the keys
     * onCreate reads back. Only the arguments of the chosen mode are stored; a mode other than 0,
     * 1 or 2 launches with just the handle and the mode.
     */
    @Keep
    public static void show(long nativeHandle, int mode, int cameraType, int width, int height, int quality, boolean monochrome, int flashMode, String photoStamp, String audioOutputPath, int audioFormat, boolean audioStereo, int audioSampleRate, int audioBitRate, boolean startRecordingOnCreate, boolean disableListening, boolean autoRotate, boolean backRecording) {
        DeviceToolsManager.turnFlashlightOff();
        boolean initialized = Utils.initialized;
        // Read here from the launching activity because onCreate locks the camera screen to
        // portrait and seeds its rotation state from this value.
        displayRotation = App.sActivity.getWindowManager().getDefaultDisplay().getRotation();
        App activity = App.sActivity;
        Intent intent = new Intent(activity, CaptureActivity.class);
        Bundle args = new Bundle();
        args.putLong("native", nativeHandle);
        args.putInt("mode", mode);
        if (mode == 0) {
            args.putInt("camera_type", cameraType);
            args.putInt("width", width);
            args.putInt("height", height);
            args.putInt("quality", quality);
            args.putBoolean("monochrome", monochrome);
            args.putInt("flashlight", flashMode);
            args.putString("photostamp", photoStamp);
            args.putBoolean("autorotate", autoRotate);
            // Photo and video screens stay out of the recents list; the audio screen is launched
            // single-top instead.
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        } else if (mode == 1) {
            args.putString("audio_output_filepath", audioOutputPath);
            args.putInt("audio_format", audioFormat);
            args.putBoolean("audio_stereo", audioStereo);
            args.putInt("audio_sample_rate", audioSampleRate);
            args.putInt("audio_encoding_bit_rate", audioBitRate);
            args.putBoolean("startrecording", startRecordingOnCreate);
            args.putBoolean("disablelistening", disableListening);
            args.putBoolean("back_recording", backRecording);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else if (mode == 2) {
            args.putInt("camera_type", cameraType);
            args.putInt("quality", quality);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        }
        intent.putExtras(args);
        // Limits the intent to this app's own package.
        intent.setPackage(activity.getPackageName());
        activity.startActivity(intent);
    }

    /**
     * Reads the extras, prepares the media directory and builds the layout for the mode. Camera
     * modes create the controller by reflection and set up the rotation state; audio mode builds
     * its microphone view and can start recording at once.
     */
    @Override
    public final void onCreate(Bundle savedState) {
        int cameraType;
        // The window feature and fullscreen flag are set before super.onCreate and setContentView,
        // because a window feature cannot be requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        androidx.activity.EdgeToEdge.enable(this);
        super.onCreate(savedState);
        // If this native call throws anything, Errors included, the activity finishes before
        // reading its extras; nativeHandle is still 0 then, so onDestroy reports no result.
        try {
            PushNotificationService.NativeFake();
        } catch (Throwable th) {
            super.finish();
            return;
        }

        // Without extras every field keeps its default, so mode is 0 and the camera branch below
        // runs with camera type -1.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.nativeHandle = extras.getLong("native");
            this.mode = extras.getInt("mode");
            if (this.mode == 0) {
                cameraType = extras.getInt("camera_type");
                this.previewWidth = extras.getInt("width");
                this.previewHeight = extras.getInt("height");
                this.quality = extras.getInt("quality");
                this.monochrome = extras.getBoolean("monochrome");
                this.flashMode = extras.getInt("flashlight");
                this.photoStamp = extras.getString("photostamp");
                this.autoRotate = extras.getBoolean("autorotate");
            } else if (this.mode == 1) {
                this.audioOutputPath = extras.getString("audio_output_filepath");
                this.audioFormat = extras.getInt("audio_format");
                this.audioStereo = extras.getBoolean("audio_stereo");
                this.audioSampleRate = extras.getInt("audio_sample_rate");
                this.audioBitRate = extras.getInt("audio_encoding_bit_rate");
                this.startRecordingOnCreate = extras.getBoolean("startrecording");
                this.disableListening = extras.getBoolean("disablelistening");
                this.backRecording = extras.getBoolean("back_recording");
                // Audio mode and unknown modes pass -1 as the camera type; only modes 0 and 2 read
                // one from the extras.
                cameraType = -1;
            } else if (this.mode == 2) {
                cameraType = extras.getInt("camera_type");
                this.quality = extras.getInt("quality");
            } else {
                cameraType = -1;
            }
        } else {
            cameraType = -1;
        }

        this.rootLayout = new FrameLayout(this);
        this.rootLayout.setFitsSystemWindows(true);
        setContentView(this.rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        boolean initialized = Utils.initialized;
        // Makes sure the multimedia directory exists under the cache directory before any capture
        // writes into it.
        Utils.prepareDirectory(new File(Utils.getCacheDirectory() + "/" + MEDIA_DIR));
        if (this.mode == 1) {
            // The audio screen takes the orientation of the activity beneath it instead of being
            // locked to portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
            LinearLayout audioContainer = new LinearLayout(this);
            audioContainer.setOrientation(LinearLayout.VERTICAL);
            audioContainer.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
            FrameLayout.LayoutParams frameLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            frameLp.gravity = Gravity.CENTER;
            this.rootLayout.addView(audioContainer, frameLp);
            this.micIcon = new ImageView(this);
            this.micIcon.setAdjustViewBounds(true);
            this.micIcon.setImageResource(R.drawable.microphone_off);
            // The microphone icon is 256 dp wide; adjustViewBounds scales its height to match.
            LinearLayout.LayoutParams linearLp = new LinearLayout.LayoutParams(Utils.dpToPx(this, 256), ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLp.gravity = Gravity.CENTER;
            audioContainer.addView(this.micIcon, linearLp);
            this.timerView = new Chronometer(this);
            this.timerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 50.0f);
            this.timerView.setGravity(Gravity.CENTER);
            this.timerView.setTextColor(Color.BLACK);
            this.timerView.setPadding(0, 0, 0, 0);
            audioContainer.addView(this.timerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            addCloseButton(this.rootLayout, false);
            addShutterButton();
            this.rootLayout.setBackgroundColor(Color.WHITE);
            // With startrecording set, recording begins during onCreate; addShutterButton has
            // already run just above, which startAudioCapture needs because it sets the shutter's
            // icon and listener.
            if (this.startRecordingOnCreate) {
                startAudioCapture();
            }
        } else {
            // displayRotation is an index from 0 to 3, so times 90 gives degrees: index 1 sets
            // both defaultRotation and currentRotation to 90.
            currentRotation = defaultRotation = displayRotation * 90;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            isNaturalOrientation = Utils.isNaturalOrientation;
            // When the natural orientation is not portrait, defaultRotation becomes 270 while
            // currentRotation keeps the display-derived angle.
            if (!isNaturalOrientation) {
                defaultRotation = 270;
            }
            this.rootLayout.setBackgroundColor(Color.BLACK);
            try {
                // The controller comes from a no-arg constructor of the chosen class; on failure
                // it stays null and configure is skipped.
                cameraController = (CameraController) resolveCameraImplClass().getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
            } catch (Exception e) {
                e.printStackTrace();
                cameraController = null;
            }
            if (cameraController != null) {
                cameraController.configure(this, this.rootLayout, cameraType, this.mode, this.quality, this.previewWidth, this.previewHeight, this.monochrome, this.flashMode, this.photoStamp, this.autoRotate);
            }
            this.isCameraMode = true;
            // Created at most once; enabled in onStart and disabled in onStop.
            if (this.orientationListener == null) {
                this.orientationListener = new OrientationListener(this, this);
            }
        }
        // The global layout listener is added only on API 24 and above.
        if (Build.VERSION.SDK_INT >= 24) {
            this.rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new RotationLayoutListener(this));
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (this.orientationListener != null) {
            this.orientationListener.enable();
        }
    }

    /**
     * Releases the controller, the audio colour timer and the review player, then hands the final
     * result to native code. The report runs after super.onDestroy and only while nativeHandle is
     * nonzero; zeroing it afterwards stops a second report.
     */
    @Override
    public final void onDestroy() {
        if (this.cameraController != null) {
            this.cameraController.release();
            this.cameraController = null;
        }
        if (this.recordTimer != null) {
            this.recordTimer.cancel();
            this.recordTimer.purge();
            this.recordTimer = null;
        }
        releasePlayer();
        super.onDestroy();
        if (this.nativeHandle != 0) {
            NativeOnResult(this.nativeHandle, this.outputPath, this.mimeType, this.resultCode, this.errorMessage);
            this.nativeHandle = 0;
        }
    }

    @Override
    public final void onStop() {
        if (this.orientationListener != null) {
            this.orientationListener.disable();
        }
        super.onStop();
    }

    /**
     * In audio mode with recording on, the chronometer is frozen unless back recording is set; the
     * tools object then gets the chance to keep recording in the background, and if it is missing
     * or declines, recording stops here, which leads to a finish, the review screen or the capture
     * screen. In other modes any video recorder is released, so a video in progress ends when the
     * activity pauses.
     */
    @Override
    public final void onPause() {
        if (this.mode == 1) {
            if (this.isRecording) {
                if (!this.backRecording) {
                    this.pauseElapsedTime = SystemClock.elapsedRealtime();
                    this.timerView.stop();
                }
                MultimediaToolsImpl tools = NativeGetMultimediaToolsImpl(this.nativeHandle);
                if (tools == null || !tools.pauseRecordingForBackground(this)) {
                    stopAudioCapture();
                }
            }
        } else {
            releaseRecorder();
        }
        // The camera preview is paused only while the live camera screen is showing.
        if (this.isCameraMode && this.cameraController != null) {
            this.cameraController.onPause();
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (this.mode == 1) {
            if (this.isRecording) {
                // Moving the base forward by the paused span keeps the count continuous: base
                // 1000, paused at 5000 (showing 4 s), resumed at 9000 gives base 5000, still
                // showing 4 s. The check skips this when back recording left the chronometer
                // running.
                if (this.pauseElapsedTime > 0) {
                    this.timerView.setBase((this.timerView.getBase() + SystemClock.elapsedRealtime()) - this.pauseElapsedTime);
                    this.pauseElapsedTime = 0;
                    this.timerView.start();
                }
                // The tools object resumes foreground recording; audio mode returns before the
                // camera controller is touched.
                MultimediaToolsImpl tools = NativeGetMultimediaToolsImpl(this.nativeHandle);
                if (tools != null) {
                    tools.resumeRecording(this);
                    return;
                }
                return;
            }
            return;
        }
        if (this.isCameraMode && this.cameraController != null) {
            this.cameraController.onResume();
        }
    }

    /**
     * Back first tries to leave a review screen for the capture screen; only when tryResumeCapture
     * returns false does the activity close with result 1 and no output. An audio recording still
     * running is stopped first so the tools object ends it.
     */
    @Override
    public final void onBackPressed() {
        if (!tryResumeCapture()) {
            if (this.mode == 1 && this.isRecording) {
                stopRecordingTimer();
            }
            this.outputPath = null;
            this.mimeType = null;
            this.resultCode = 1;
            removeControls();
            finish();
        }
    }

    /**
     * A 48 dp square with 10 dp margins. Only the camera screen's close button (isRootLayout true)
     * follows the angle: 90 top right, 270 bottom left, 180 bottom right, otherwise top left;
     * overlay and audio close buttons always sit top left.
     */
    public final FrameLayout.LayoutParams createCloseButtonParams(int rotation, boolean isRootLayout) {
        int size = Utils.dpToPx(this, 48);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
        int margin = Utils.dpToPx(this, 10);
        lp.setMargins(margin, margin, margin, margin);
        lp.gravity = (isRootLayout ? rotation == 90 ? Gravity.RIGHT | Gravity.TOP : rotation == 270 ? Gravity.LEFT | Gravity.BOTTOM : rotation == 180 ? Gravity.RIGHT | Gravity.BOTTOM : Gravity.LEFT | Gravity.TOP : Gravity.LEFT | Gravity.TOP);
        return lp;
    }

    /**
     * Creates the button only while the field is null, so repeated calls add one button;
     * releasePlayer, stopPlayback, clearPhotoPreview and removeControls null the field so a later
     * call adds a fresh one. The grey background is used only on a review overlay outside audio
     * mode, and only the camera-screen button is turned to the current angle.
     */
    public final void addCloseButton(FrameLayout parent, boolean isRootLayout) {
        if (this.closeButton == null) {
            this.closeButton = new ImageButton(this);
            this.closeButton.setBackgroundResource(isRootLayout || this.mode == 1 ? R.drawable.round_btn_back : R.drawable.round_btn_back_grey);
            this.closeButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.btn_close));
            this.closeButton.setOnClickListener(this);
            parent.addView(this.closeButton, createCloseButtonParams(currentRotation, isRootLayout));
            if (isRootLayout) {
                this.closeButton.setRotation(normalizeAngle(currentRotation));
            }
        }
    }

    /**
     * Unlike the other add methods this one has no null check and creates a new button on each
     * call; it is called once per review screen. 64 dp, in the bottom end corner.
     */
    public final void addOkButton(FrameLayout parent) {
        this.okButton = new ImageButton(this);
        this.okButton.setBackgroundResource(R.drawable.round_btn_back_green);
        this.okButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.btn_ok));
        this.okButton.setOnClickListener(this);
        ImageButton imageButton = this.okButton;
        int dpSize = Utils.dpToPx(this, 64);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dpSize, dpSize);
        int margin = Utils.dpToPx(this, 10);
        params.setMargins(margin, margin, margin, margin);
        params.gravity = Gravity.END | Gravity.BOTTOM;
        parent.addView(imageButton, params);
    }

    /**
     * 64 dp with 10 dp margins, at the bottom centre except at 180 degrees, where it moves to the
     * top centre.
     */
    public final FrameLayout.LayoutParams createShutterParams(int rotation) {
        int size = Utils.dpToPx(this, 64);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
        int margin = Utils.dpToPx(this, 10);
        lp.setMargins(margin, margin, margin, margin);
        lp.gravity = rotation == 180 ? Gravity.TOP | Gravity.CENTER_HORIZONTAL : Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        return lp;
    }

    /**
     * Grey background and record icon in audio mode; photo mode uses the capture icon with 3 dp
     * padding, video mode the record icon on the round background. Created only while recordButton
     * is null, then turned to the normalized current angle.
     */
    public final void addShutterButton() {
        if (this.recordButton == null) {
            this.recordButton = new ImageButton(this);
            this.recordButton.setBackground(ContextCompat.getDrawable(this, this.mode == 1 ? R.drawable.round_btn_back_grey : R.drawable.round_btn_back));
            this.recordButton.setImageDrawable(ContextCompat.getDrawable(this, this.mode == 0 ? R.drawable.photo_capture : R.drawable.record_start));
            this.recordButton.setOnClickListener(this);
            if (this.mode == 0) {
                int padding = Utils.dpToPx(this, 3);
                this.recordButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
                this.recordButton.setPadding(padding, padding, padding, padding);
            }
            this.rootLayout.addView(this.recordButton, createShutterParams(currentRotation));
            this.recordButton.setRotation(normalizeAngle(currentRotation));
        }
    }

    /**
     * 56 dp with 10 dp margins; 180 puts it top right, 270 top left, any other angle bottom left.
     */
    public final FrameLayout.LayoutParams createFlashParams(int rotation) {
        int size = Utils.dpToPx(this, 56);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
        int margin = Utils.dpToPx(this, 10);
        lp.setMargins(margin, margin, margin, margin);
        lp.gravity = rotation == 180 ? Gravity.TOP | Gravity.RIGHT : rotation == 270 ? Gravity.TOP | Gravity.LEFT : Gravity.BOTTOM | Gravity.LEFT;
        return lp;
    }

    /**
     * Close always behaves like back. Other clicks are sorted by mode and by whether the live
     * camera or a review screen is showing, comparing the clicked view with the button fields; a
     * view matching none of them does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v == this.closeButton) {
            onBackPressed();
        } else {
            if (this.mode == 0) {
                // In photo mode any non-close click while the camera screen is live counts as a
                // capture request: controls are removed and autofocus starts, but only while the
                // controller reports it is running.
                if (this.isCameraMode) {
                    if (this.cameraController.isRunning()) {
                        removeControls();
                        this.cameraController.autoFocus();
                        return;
                    }
                    return;
                } else if (v == this.okButton) {
                    if (this.photoCallback != null) {
                        this.progressBar = new ProgressBar(this);
                        this.progressBar.setIndeterminate(true);
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.gravity = Gravity.CENTER;
                        this.rootLayout.addView(this.progressBar, lp);
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        this.progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                        return;
                    }
                    // Without a callback the preview is removed and the activity finishes with
                    // image/jpeg and result 0.
                    clearPhotoPreview();
                    this.mimeType = "image/jpeg";
                    this.resultCode = 0;
                    finish();
                    return;
                } else {
                    return;
                }
            } else if (this.mode == 1) {
                // In audio mode the shutter toggles recording on and off.
                if (v == this.recordButton) {
                    if (this.isRecording) {
                        stopAudioCapture();
                        return;
                    } else {
                        startAudioCapture();
                        return;
                    }
                } else if (v == this.playButton) {
                    // Starting playback records lastTickTime so a later pause can add the elapsed
                    // wall-clock time to playbackPosition.
                    if (!this.isPlaying || !this.mediaPlayer.isPlaying()) {
                        if (this.mediaPlayer != null) {
                            this.mediaPlayer.start();
                            this.lastTickTime = System.currentTimeMillis();
                            this.isPlaying = true;
                            this.micIcon.setImageResource(R.drawable.speaker_on);
                            this.playButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.play_pause));
                            return;
                        }
                        return;
                    } else if (this.mediaPlayer != null) {
                        long now = System.currentTimeMillis();
                        // Position is min(previous + time since the last tick, duration). Example:
                        // position 2000, last tick at 10000, now 13500 gives 5500 ms, or the
                        // duration if that is shorter.
                        this.playbackPosition = Math.min(now - this.lastTickTime + this.playbackPosition, (long) this.mediaPlayer.getDuration());
                        this.elapsedTextView.setText(formatTime(this.playbackPosition));
                        this.seekBar.setProgress((int) this.playbackPosition);
                        this.lastTickTime = now;
                        this.mediaPlayer.pause();
                        resetSpeakerIcon();
                        return;
                    } else {
                        return;
                    }
                } else if (v == this.okButton) {
                    releasePlayer();
                    // audioFormat 0 reports audio/mp4 and any other value audio/wav; outputPath
                    // keeps the path set when recording began.
                    this.mimeType = this.audioFormat == 0 ? "audio/mp4" : "audio/wav";
                    this.resultCode = 0;
                    finish();
                    return;
                } else {
                    return;
                }
            } else if (this.mode != 2) {
                return;
            } else {
                if (this.isCameraMode) {
                    if (v == this.recordButton && this.cameraController.isRunning()) {
                        // Stopping a video: the camera screen is torn down entirely, the recorder
                        // released and the preview paused before the review overlay is built.
                        if (this.isRecording) {
                            this.isCameraMode = false;
                            removeControls();
                            releaseRecorder();
                            this.cameraController.onPause();
                            this.rootLayout.removeAllViews();
                            // releaseRecorder nulls outputPath when stopping fails; then no review
                            // is built and tryResumeCapture goes back to the camera screen.
                            if (this.outputPath != null) {
                                this.playbackPosition = 0;
                                this.playbackLayout = new OverlayView(this);
                                FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                lp1.gravity = Gravity.CENTER;
                                this.rootLayout.addView(this.playbackLayout, lp1);
                                this.playButton = new ImageButton(this);
                                this.playButton.setBackgroundResource(R.drawable.round_btn_back);
                                this.playButton.setOnClickListener(this);
                                int dp96 = Utils.dpToPx(this, 96);
                                FrameLayout.LayoutParams aprams = new FrameLayout.LayoutParams(dp96, dp96);
                                aprams.gravity = Gravity.CENTER;
                                this.playbackLayout.addView(this.playButton, aprams);
                                addOkButton(this.playbackLayout);
                                addCloseButton(this.playbackLayout, false);
                                int dp10 = Utils.dpToPx(this, 10);
                                this.elapsedTextView = new TextView(this);
                                this.elapsedTextView.setTextSize(20.0f);
                                this.elapsedTextView.setText("00:00");
                                this.elapsedTextView.setTextColor(Color.WHITE);
                                FrameLayout.LayoutParams elapsedLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                elapsedLp.gravity = Gravity.LEFT | Gravity.BOTTOM;
                                elapsedLp.rightMargin = dp10 * 3;
                                elapsedLp.leftMargin = dp10 * 3;
                                elapsedLp.bottomMargin = Utils.dpToPx(this, 108);
                                this.playbackLayout.addView(this.elapsedTextView, elapsedLp);
                                this.durationTextView = new TextView(this);
                                this.durationTextView.setTextSize(20.0f);
                                this.durationTextView.setTextColor(Color.WHITE);
                                FrameLayout.LayoutParams durationLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                durationLp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                                durationLp.rightMargin = dp10 * 3;
                                durationLp.leftMargin = dp10 * 3;
                                durationLp.bottomMargin = Utils.dpToPx(this, 108);
                                this.playbackLayout.addView(this.durationTextView, durationLp);
                                this.seekBar = new SeekBar(this);
                                // SeekBarListener and PlaybackProgressUpdater receive 0 for the
                                // video overlay here and 1 for the audio review.
                                this.seekBar.setOnSeekBarChangeListener(new SeekBarListener(this, 0));
                                FrameLayout.LayoutParams seekLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                seekLp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                                seekLp.rightMargin = dp10;
                                seekLp.leftMargin = dp10;
                                seekLp.bottomMargin = Utils.dpToPx(this, 96);
                                this.playbackLayout.addView(this.seekBar, seekLp);
                                resetPlayButton();
                                PreviewTextureView textureView = new PreviewTextureView(this);
                                textureView.setOnClickListener(new ClickHandler(0, this));
                                textureView.setSurfaceTextureListener(new VideoSurfaceListener(this, textureView));
                                FrameLayout.LayoutParams previewLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                previewLp.gravity = Gravity.CENTER;
                                // Index 0 puts the video surface beneath the play, OK, close and
                                // seek controls already added to the overlay.
                                this.playbackLayout.addView(textureView, 0, previewLp);
                                this.progressHandler = new Handler();
                                // The first progress update is posted 50 ms after the overlay is
                                // built.
                                this.progressHandler.postDelayed(new PlaybackProgressUpdater(this, 0), 50);
                                // The whole overlay turns to the current angle; rotateViews keeps
                                // it in step afterwards.
                                this.playbackLayout.setRotation(currentRotation);
                                return;
                            }
                            tryResumeCapture();
                            return;
                        }
                        try {
                            // The shutter's listener is cleared before the recorder is set up, so
                            // further taps on it are ignored from this point.
                            this.recordButton.setOnClickListener(null);
                            // The screen is held on while recording; releaseRecorder clears the
                            // flag.
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            this.mediaRecorder = new MediaRecorder();
                            this.cameraController.prepareRecorder(this.mediaRecorder);
                            // If no file can be created the output path becomes null; any
                            // exception from the setup steps that follow lands in the catch below.
                            File video = Utils.createMediaFile(VIDEO_DIR, ".mp4");
                            String file;
                            if (video != null) {
                                file = video.getAbsolutePath();
                            } else {
                                file = null;
                            }
                            this.outputPath = file;
                            this.mediaRecorder.setOutputFile(this.outputPath);
                            this.mediaRecorder.prepare();
                            this.hasRecordingFile = true;
                            this.cameraController.startRecording(this.mediaRecorder);
                        } catch (Exception e) {
                            e.printStackTrace();
                            releaseRecorder();
                            return;
                        }
                        // The camera switch button is removed once recording has started.
                        if (this.switchButton != null) {
                            this.rootLayout.removeView(this.switchButton);
                            this.switchButton = null;
                        }
                        // A red-tinted stop icon marks recording in progress.
                        this.recordButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.record_stop));
                        this.recordButton.setColorFilter(Color.RED);
                        return;
                    }
                    return;
                } else if (v == this.playButton) {
                    if (!this.isPlaying || !this.mediaPlayer.isPlaying()) {
                        if (this.mediaPlayer != null) {
                            this.mediaPlayer.start();
                            this.lastTickTime = System.currentTimeMillis();
                            this.isPlaying = true;
                            this.playButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.play_pause));
                            // The play/pause button fades out over 1000 ms after a 500 ms delay
                            // and stays hidden through fillAfter; resetPlayButton clears the
                            // animation to bring it back.
                            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                            alphaAnimation.setStartOffset(500);
                            alphaAnimation.setDuration(1000);
                            alphaAnimation.setFillAfter(true);
                            this.playButton.setAnimation(alphaAnimation);
                            return;
                        }
                        return;
                    } else if (this.mediaPlayer != null) {
                        long now = System.currentTimeMillis();
                        this.playbackPosition = Math.min(now - this.lastTickTime + this.playbackPosition, (long) this.mediaPlayer.getDuration());
                        this.elapsedTextView.setText(formatTime(this.playbackPosition));
                        this.seekBar.setProgress((int) this.playbackPosition);
                        this.lastTickTime = now;
                        this.mediaPlayer.pause();
                        resetPlayButton();
                        return;
                    } else {
                        return;
                    }
                } else if (v == this.okButton) {
                    // stopPlayback removes the player and the overlay before the activity finishes
                    // with video/mp4 and result 0.
                    stopPlayback();
                    this.mimeType = "video/mp4";
                    this.resultCode = 0;
                    finish();
                    return;
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Asks the native tools object to record to the configured path. On result 0 the UI switches
     * to recording: the path becomes the output, the shutter shows the stop icon, a Timer runs
     * ColorToggleState every 500 ms after a first 500 ms delay, and the chronometer restarts from
     * zero. A nonzero result stops the tools recording and finishes with that value as the result
     * code; a missing tools object finishes with 5.
     */
    public final void startAudioCapture() {
        MultimediaToolsImpl tools = NativeGetMultimediaToolsImpl(this.nativeHandle);
        if (tools == null) {
            this.outputPath = null;
            this.mimeType = null;
            this.resultCode = 5;
            finish();
            return;
        }
        int result = tools.startAudioRecording(this.audioOutputPath, this.audioFormat, this.audioStereo, this.audioSampleRate, this.audioBitRate, false, this.backRecording);
        if (result == 0) {
            this.outputPath = this.audioOutputPath;
            this.hasRecordingFile = true;
            this.isRecording = true;
            this.recordButton.setOnClickListener(this);
            this.micIcon.setImageResource(R.drawable.microphone_on);
            this.recordButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.record_stop));
            this.recordButton.setColorFilter(-5888224);
            this.recordTimer = new Timer();
            this.recordTimer.schedule(new ColorToggleState(this), 500, 500);
            this.timerView.setBase(SystemClock.elapsedRealtime());
            this.timerView.start();
            // The screen is held on only for foreground recording.
            if (!this.backRecording) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                return;
            }
            return;
        }
        tools.stopAudioRecording(false);
        this.outputPath = null;
        this.mimeType = null;
        this.resultCode = result;
        finish();
    }

    /**
     * Ends recording, then finishes at once when disableListening is set, builds the audio review
     * screen on the root layout when there is an output path, or returns to the capture screen.
     * The review uses the same play, OK, close, time labels and seek bar as the video overlay,
     * with black text and slightly smaller bottom margins.
     */
    public final void stopAudioCapture() {
        if (!this.backRecording) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // stopRecordingTimer removes the shutter and close buttons, which is why the review adds
        // its own close button below.
        stopRecordingTimer();
        if (this.disableListening) {
            this.mimeType = this.audioFormat == 0 ? "audio/mp4" : "audio/wav";
            this.resultCode = 0;
            finish();
        } else if (this.outputPath != null) {
            int dp10 = Utils.dpToPx(this, 10);
            this.playbackPosition = 0;
            this.playButton = new ImageButton(this);
            this.playButton.setBackgroundResource(R.drawable.round_btn_back);
            this.playButton.setOnClickListener(this);
            int dp96 = Utils.dpToPx(this, 96);
            FrameLayout.LayoutParams playLp = new FrameLayout.LayoutParams(dp96, dp96);
            playLp.gravity = Gravity.CENTER;
            this.rootLayout.addView(this.playButton, playLp);
            addOkButton(this.rootLayout);
            addCloseButton(this.rootLayout, false);
            this.elapsedTextView = new TextView(this);
            this.elapsedTextView.setTextSize(20.0f);
            this.elapsedTextView.setText("00:00");
            this.elapsedTextView.setTextColor(Color.BLACK);
            FrameLayout.LayoutParams elapsedLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            elapsedLp.gravity = Gravity.LEFT | Gravity.BOTTOM;
            elapsedLp.rightMargin = dp10 * 3;
            elapsedLp.leftMargin = dp10 * 3;
            elapsedLp.bottomMargin = Utils.dpToPx(this, 100);
            this.rootLayout.addView(this.elapsedTextView, elapsedLp);
            this.durationTextView = new TextView(this);
            this.durationTextView.setTextSize(20.0f);
            this.durationTextView.setTextColor(Color.BLACK);
            FrameLayout.LayoutParams durationLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            durationLp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            durationLp.rightMargin = dp10 * 3;
            durationLp.leftMargin = dp10 * 3;
            durationLp.bottomMargin = Utils.dpToPx(this, 100);
            this.rootLayout.addView(this.durationTextView, durationLp);
            this.seekBar = new SeekBar(this);
            this.seekBar.setOnSeekBarChangeListener(new SeekBarListener(this, 1));
            FrameLayout.LayoutParams seekLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            seekLp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            seekLp.rightMargin = dp10;
            seekLp.leftMargin = dp10;
            seekLp.bottomMargin = Utils.dpToPx(this, 88);
            this.rootLayout.addView(this.seekBar, seekLp);
            resetSpeakerIcon();
            // The player is prepared synchronously, with VideoPreparedListener(1) attached before
            // prepare so it can receive the prepared event.
            this.mediaPlayer = new MediaPlayer();
            try {
                this.mediaPlayer.setDataSource(this.outputPath);
                this.mediaPlayer.setOnPreparedListener(new VideoPreparedListener(1, this));
                this.mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                this.mediaPlayer.release();
                this.mediaPlayer = null;
            }
            this.progressHandler = new Handler();
            this.progressHandler.postDelayed(new PlaybackProgressUpdater(this, 1), 50);
        } else {
            tryResumeCapture();
        }
    }

    /**
     * Formats a millisecond span as mm:ss, or HH:mm:ss from one hour up. The span is taken as a
     * UTC instant after the epoch, so the hour field is the span's hours modulo 24. Example: 75000
     * gives 01:15 and 3723000 gives 01:02:03; a span of exactly 24 hours reads as hour 0 and
     * prints 00:00. Negative spans print as 00:00.
     */
    public final String formatTime(long millis) {
        if (millis < 0) {
            millis = 0;
        }
        Date date = new Date(millis);
        this.calendar.setTimeZone(this.utcTimeZone);
        this.calendar.setTime(date);
        SimpleDateFormat sdf = new SimpleDateFormat(this.calendar.get(Calendar.HOUR_OF_DAY) == 0 ? "mm:ss" : "HH:mm:ss");
        sdf.setTimeZone(this.utcTimeZone);
        return sdf.format(date);
    }

    /**
     * Tears down the video review: cancels pending progress updates, stops and releases the
     * player, and removes the overlay with all the controls it holds, nulling their fields so the
     * add methods recreate them later.
     */
    public final void stopPlayback() {
        this.isPlaying = false;
        if (this.progressHandler != null) {
            this.progressHandler.removeCallbacksAndMessages(null);
            this.progressHandler = null;
        }
        if (this.mediaPlayer != null) {
            this.mediaPlayer.stop();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        if (this.playbackLayout != null) {
            this.playbackLayout.removeAllViews();
            this.okButton = null;
            this.closeButton = null;
            this.seekBar = null;
            this.elapsedTextView = null;
            this.durationTextView = null;
            this.playButton = null;
            this.rootLayout.removeView(this.playbackLayout);
            this.playbackLayout = null;
        }
    }

    /**
     * Tears down the audio review, whose controls sit directly on the root layout and so are
     * removed one by one. seekBar stands for the group of play controls and okButton for OK plus
     * close; a group whose marker field is null is left untouched. Also runs from onDestroy in
     * every mode.
     */
    public final void releasePlayer() {
        this.isPlaying = false;
        if (this.progressHandler != null) {
            this.progressHandler.removeCallbacksAndMessages(null);
            this.progressHandler = null;
        }
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        if (this.seekBar != null) {
            this.rootLayout.removeView(this.seekBar);
            this.seekBar = null;
            this.rootLayout.removeView(this.elapsedTextView);
            this.elapsedTextView = null;
            this.rootLayout.removeView(this.durationTextView);
            this.durationTextView = null;
            this.rootLayout.removeView(this.playButton);
            this.playButton = null;
        }
        if (this.okButton != null) {
            this.rootLayout.removeView(this.okButton);
            this.okButton = null;
            this.rootLayout.removeView(this.closeButton);
            this.closeButton = null;
        }
    }

    /**
     * Audio review: marks playback as paused and shows the speaker-off and play icons.
     */
    public final void resetSpeakerIcon() {
        this.isPlaying = false;
        this.micIcon.setImageResource(R.drawable.speaker_off);
        this.playButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.play_start));
    }

    /**
     * Video review: marks playback as paused and clears the fade animation so the play icon shows
     * again.
     */
    public final void resetPlayButton() {
        this.isPlaying = false;
        this.playButton.setAnimation(null);
        this.playButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.play_start));
    }

    /**
     * Stops the recorder if recording, resets it only when an output file was prepared, releases
     * it and stops holding the screen on. With no recorder it does nothing, so onPause can call it
     * in any non-audio state.
     */
    public final void releaseRecorder() {
        if (this.mediaRecorder != null) {
            if (this.isRecording) {
                try {
                    // MediaRecorder.stop throws a RuntimeException when no valid data was
                    // recorded, for example right after starting; the output path is then dropped
                    // so the file is neither reviewed nor reported.
                    this.mediaRecorder.stop();
                } catch (RuntimeException e) {
                    this.outputPath = null;
                }
                this.isRecording = false;
            }
            if (this.hasRecordingFile) {
                this.mediaRecorder.reset();
                this.hasRecordingFile = false;
            }
            this.mediaRecorder.release();
            this.mediaRecorder = null;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Clears each control's listener, removes it from the root layout and nulls its field, so the
     * add methods will build new ones. Only the video timer is removed here; in audio mode the
     * chronometer lives in the centre container and stays.
     */
    public final void removeControls() {
        if (this.closeButton != null) {
            this.closeButton.setOnClickListener(null);
            this.rootLayout.removeView(this.closeButton);
            this.closeButton = null;
        }
        if (this.recordButton != null) {
            this.recordButton.setOnClickListener(null);
            this.rootLayout.removeView(this.recordButton);
            this.recordButton = null;
        }
        if (this.switchButton != null) {
            this.switchButton.setOnClickListener(null);
            this.rootLayout.removeView(this.switchButton);
            this.switchButton = null;
        }
        if (this.flashButton != null) {
            this.flashButton.setOnClickListener(null);
            this.rootLayout.removeView(this.flashButton);
            this.flashButton = null;
        }
        if (this.mode == 2 && this.timerView != null) {
            this.timerView.stop();
            this.rootLayout.removeView(this.timerView);
            this.timerView = null;
        }
    }

    /**
     * Creates the 18 dip white chronometer for video mode at the edge chosen by
     * createCenterLayoutParams and turns it to the normalized angle; it is created only while
     * timerView is null.
     */
    public final void addTimerView() {
        if (this.timerView == null) {
            this.timerView = new Chronometer(this);
            this.timerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
            this.timerView.setTextColor(Color.WHITE);
            this.rootLayout.addView(this.timerView, createCenterLayoutParams(currentRotation));
            this.timerView.setPivotX(this.timerView.getWidth() >> 1);
            this.timerView.setPivotY(this.timerView.getHeight() >> 1);
            this.timerView.setRotation(normalizeAngle(currentRotation));
        }
    }

    /**
     * 56 dp with 10 dp margins; top left at 180 degrees and bottom right otherwise.
     */
    public final FrameLayout.LayoutParams createSwitchParams(int rotation) {
        int size = Utils.dpToPx(this, 56);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
        int margin = Utils.dpToPx(this, 10);
        lp.setMargins(margin, margin, margin, margin);
        lp.gravity = rotation == 180 ? Gravity.LEFT | Gravity.TOP : Gravity.RIGHT | Gravity.BOTTOM;
        return lp;
    }

    /**
     * Removes the photo review: both the playback overlay and the separate photo preview layout
     * leave the root layout, and previewHolder, OK and close are nulled. It expects
     * photoPreviewLayout to be present whenever playbackLayout is.
     */
    public final void clearPhotoPreview() {
        if (this.playbackLayout != null) {
            this.playbackLayout.removeAllViews();
            this.previewHolder = null;
            this.rootLayout.removeView(this.playbackLayout);
            this.playbackLayout = null;
            this.photoPreviewLayout.removeAllViews();
            this.okButton = null;
            this.closeButton = null;
            this.rootLayout.removeView(this.photoPreviewLayout);
            this.photoPreviewLayout = null;
        }
    }

    /**
     * Takes the previous and new angles. Each present control first gets layout params for the new
     * angle, then the buttons animate from the old to the new normalized angle.
     */
    public final void rotateViews(final int previousRotation, int currentRotation) {
        if (this.recordButton != null) {
            this.recordButton.setLayoutParams(createShutterParams(currentRotation));
        }
        if (this.switchButton != null) {
            this.switchButton.setLayoutParams(createSwitchParams(currentRotation));
        }
        if (this.flashButton != null) {
            this.flashButton.setLayoutParams(createFlashParams(currentRotation));
        }
        if (this.mode == 2 && this.timerView != null) {
            this.timerView.setLayoutParams(createCenterLayoutParams(currentRotation));
        }
        // The close button is repositioned only on the camera screen; in audio mode and on a
        // review overlay it stays at the top left.
        if (this.mode != 1 && this.playbackLayout == null && this.closeButton != null) {
            this.closeButton.setLayoutParams(createCloseButtonParams(currentRotation, true));
        }
        final int fromAngle = normalizeAngle(previousRotation);
        final int toAngle = normalizeAngle(currentRotation);
        if (this.recordButton != null) {
            // The static rotation is reset to 0 because the animation, kept by fillAfter, now
            // supplies the angle; leaving it would combine the two.
            this.recordButton.setRotation(0.0f);
            this.recordButton.startAnimation(createRotateAnimation(this.recordButton.getWidth() >> 1, this.recordButton.getHeight() >> 1, fromAngle, toAngle));
        }
        if (this.flashButton != null) {
            this.flashButton.setRotation(0.0f);
            this.flashButton.startAnimation(createRotateAnimation(this.flashButton.getWidth() >> 1, this.flashButton.getHeight() >> 1, fromAngle, toAngle));
        }
        if (this.switchButton != null) {
            this.switchButton.setRotation(0.0f);
            this.switchButton.startAnimation(createRotateAnimation(this.switchButton.getWidth() >> 1, this.switchButton.getHeight() >> 1, fromAngle, toAngle));
        }
        // The video timer turns at once about its centre instead of animating.
        if (this.mode == 2 && this.timerView != null) {
            this.timerView.setPivotX(this.timerView.getWidth() >> 1);
            this.timerView.setPivotY(this.timerView.getHeight() >> 1);
            this.timerView.setRotation(toAngle);
        }
        // With a review overlay present, the overlay and any photo preview turn as wholes, and the
        // method returns before the close button is animated.
        if (this.playbackLayout != null) {
            this.playbackLayout.setRotation(toAngle);
            if (this.photoPreviewLayout != null) {
                this.photoPreviewLayout.setRotation(toAngle);
                return;
            }
            return;
        }
        if (this.closeButton != null) {
            this.closeButton.setRotation(0.0f);
            this.closeButton.startAnimation(createRotateAnimation(this.closeButton.getWidth() >> 1, this.closeButton.getHeight() >> 1, fromAngle, toAngle));
        }
    }

    /**
     * Result 4 with no output.
     */
    public final void finishCancelled() {
        this.outputPath = null;
        this.mimeType = null;
        this.resultCode = 4;
        finish();
    }

    /**
     * Result 2; the argument is reported in the error-message slot while outputPath stays null.
     */
    public final void finishWithFile(String path) {
        this.outputPath = null;
        this.mimeType = null;
        this.resultCode = 2;
        this.errorMessage = path;
        finish();
    }

    /**
     * Result 3, with the message passed on to native code.
     */
    public final void finishWithError(String msg) {
        this.outputPath = null;
        this.mimeType = null;
        this.resultCode = 3;
        this.errorMessage = msg;
        finish();
    }

    /**
     * Posts the toast to the UI thread, so this can be called from any thread.
     */
    public final void showMessage(final String text) {
        runOnUiThread(() -> Toast.makeText(this, text, Toast.LENGTH_SHORT).show());
    }

    /**
     * Adds the camera-screen controls when given true and removes them when given false. Every add
     * is guarded by a null check, so calling it again with true only adds what is missing.
     */
    public final void setupControls(boolean isCameraMode) {
        if (isCameraMode) {
            addCloseButton(this.rootLayout, true);
            addShutterButton();
            boolean multipleCameras = false;
            try {
                // The implementation's static hasSeveralCameras decides whether a switch button
                // appears; any reflection failure leaves it out.
                Class cameraClass = resolveCameraImplClass();
                multipleCameras = Boolean.TRUE.equals(cameraClass.getDeclaredMethod("hasSeveralCameras").invoke(cameraClass));
            } catch (Exception e) {
            }
            if (multipleCameras && this.switchButton == null) {
                this.switchButton = new ImageButton(this);
                this.switchButton.setBackgroundResource(R.drawable.round_btn_back);
                this.switchButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.camera_switch));
                this.rootLayout.addView(this.switchButton, createSwitchParams(currentRotation));
                this.switchButton.setOnClickListener(new ClickHandler(1, this));
                this.switchButton.setRotation(normalizeAngle(currentRotation));
            }
            if (this.mode == 0) {
                boolean hasFlash = false;
                // The flash button appears only in photo mode, and only when the system reports a
                // flash feature and the controller reports a flash.
                if (getPackageManager().hasSystemFeature("android.hardware.camera.flash")) {
                    if (this.cameraController != null && this.cameraController.hasFlash()) {
                        hasFlash = true;
                    }
                }
                if (hasFlash && this.flashButton == null) {
                    this.flashButton = new ImageButton(this);
                    this.flashButton.setBackgroundResource(R.drawable.round_btn_back);
                    // flashMode 0 shows the off icon, 1 the on icon, any other value the auto
                    // icon.
                    int resId = R.drawable.camera_flash_auto_btn;
                    if (this.flashMode == 0) {
                        resId = R.drawable.camera_flash_off_btn;
                    } else if (this.flashMode == 1) {
                        resId = R.drawable.camera_flash_on_btn;
                    }
                    this.flashButton.setImageDrawable(ContextCompat.getDrawable(this, resId));
                    this.flashButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    this.rootLayout.addView(this.flashButton, createFlashParams(currentRotation));
                    this.flashButton.setOnClickListener(new ClickHandler(2, this));
                    this.flashButton.setRotation(normalizeAngle(currentRotation));
                }
            }
            if (this.mode == 2) {
                addTimerView();
                return;
            }
            return;
        }
        removeControls();
    }

    /**
     * Ends the audio recording state: controls removed, colour timer cancelled, chronometer
     * stopped and hidden, isRecording cleared and the tools object told to stop. timerView must
     * exist, as it does throughout audio mode.
     */
    public final void stopRecordingTimer() {
        removeControls();
        if (this.recordTimer != null) {
            this.recordTimer.cancel();
            this.recordTimer.purge();
            this.recordTimer = null;
        }
        this.timerView.stop();
        this.timerView.setVisibility(View.GONE);
        this.isRecording = false;
        MultimediaToolsImpl tools = NativeGetMultimediaToolsImpl(this.nativeHandle);
        if (tools != null) {
            tools.stopAudioRecording(false);
        }
    }

    /**
     * Goes back from a review to the capture screen and returns true, or returns false when there
     * is nothing to go back from, which makes onBackPressed close the activity.
     */
    public final boolean tryResumeCapture() {
        if (this.mode == 1) {
            // recordButton is null after recording has stopped; the player is dropped, close and
            // shutter restored, and the chronometer reset to zero and shown.
            if (this.recordButton == null) {
                releasePlayer();
                addCloseButton(this.rootLayout, false);
                addShutterButton();
                this.timerView.setBase(SystemClock.elapsedRealtime());
                this.timerView.setVisibility(View.VISIBLE);
                this.micIcon.setImageResource(R.drawable.microphone_off);
                return true;
            }
        } else if (this.mode == 2) {
            // Video: leaving the review stops the player and removes the overlay, restores the
            // timer and resumes the preview.
            if (!this.isCameraMode) {
                stopPlayback();
                addTimerView();
                this.cameraController.onResume();
                this.isCameraMode = true;
                return true;
            }
        } else if (!this.isCameraMode && this.progressBar == null) {
            clearPhotoPreview();
            this.cameraController.onResume();
            this.isCameraMode = true;
            return true;
        }
        return false;
    }

    /**
     * Returns the tools object for the handle; each caller in this class handles a null result.
     */
    public static native MultimediaToolsImpl NativeGetMultimediaToolsImpl(long nativeHandle);

    /**
     * Receives the final output path, MIME type, result code and message; called only from
     * onDestroy.
     */
    public static native void NativeOnResult(long nativeHandle, String outputPath, String mimeType, int resultCode, String errorMessage);
}
