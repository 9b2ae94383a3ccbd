/*
 * Builds a video tile: a RelativeLayout that holds a WebRTC SurfaceViewRenderer, a horizontal icon
 * bar laid over it, and optional centred layers for an avatar, a stats text and an annotation
 * view. Callers first pass flags and sizes to setPlayerViewOptions, then call the create/remove
 * pairs. Each pair is gated by its flag, builds its ImageView on the calling thread, and posts the
 * add or remove to the Activity's UI thread. The stats icon starts and stops a Timer. Each second
 * it queues getStats on a single-thread executor, which reads the PeerConnection and writes chosen
 * receive values into the text layer. Annotation toolbar actions arrive as local broadcasts and
 * are forwarded to EnxAnnotationsView, and release stops the timer, the executor and the renderer.
 */
package pelvania.Controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.enablex.pelvania.R;

import pelvania.annotations.EnxAnnotationsView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.webrtc.EglBase;
import org.webrtc.EglRenderer;
import org.webrtc.PeerConnection;
import org.webrtc.RendererCommon;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;

/**
 * Children are drawn in the order they are added. The renderer comes first, then the icon bar
 * (posted), then any avatar, stats text or annotation view added later, so each later layer sits
 * above the video.
 */
public class EnxPlayerView extends RelativeLayout {

    /**
     * Created in the constructor and added as the first child even when its EGL init throws. In
     * that case it is in the layout but was never initialised.
     */
    private SurfaceViewRenderer surfaceViewRenderer;
    private Context mContext;

    private ImageView overlayAudio;
    private ImageView overlayVideo;
    private ImageView overlayAudioAvtar;
    private ImageView overlayBandwidth;
    private ImageView overlayScreenShot;
    private ImageView overlayPinned;
    private ImageView overlayStats;
    private TextView overlayTextView;

    /**
     * Colour strings are parsed with Color.parseColor in createStatsTextView. A malformed string
     * throws IllegalArgumentException there.
     */
    private String overlayTextColor = "#FFFFFF";
    private int overlayTextSize = 12;
    /**
     * Passed as the style argument of setTypeface; 0 is Typeface.NORMAL.
     */
    private int overlayTextStyle = 0;
    /**
     * An alpha byte of 00 makes the stats text background fully transparent.
     */
    private String overlayTextBackgrond = "#00FFFFFF";
    private EnxScreenShotObserver mScreenShotObserver;
    private EnxPlayerStatsObserver mEnxPlayerStatsObserver;
    /**
     * Read only by captureScreenShot. Besides its two setters, createVideoOverlayIcons sets it to
     * true and removeVideoOverlayIcons sets it to false, so a video-muted tile refuses
     * screenshots.
     */
    private boolean isAudioOnlyPlayer;
    private String mPlayerId;
    private PeerConnection mPeerConnection;
    /**
     * Cancelled and set to null by release, by the stats icon toggle and by
     * removeStatsOverlayIcons. A cancelled Timer cannot take new tasks, so enableStats builds a
     * fresh one whenever this is null.
     */
    private Timer statsTimer;
    /**
     * One worker thread, so stats polls queued by the timer run one at a time, in order. It is
     * shut down in release.
     */
    private final ExecutorService executor;

    /**
     * Horizontal bar that holds every icon except the avatar, which is centred on this view
     * instead.
     */
    LinearLayout parent;
    /**
     * Icon and avatar sizes are in pixels, converted from dp with the display density. The mAvtar*
     * pair is the base size; the currentAvtar* pair is the size actually applied after any
     * rescale.
     */
    private int mIconHeight;
    private int mIconWidth;
    private int mAvtarHeight;
    private int mAvtarWidth;
    private int mIconColor;
    private int currentAvtarWidth;
    private int currentAvtarHeight;
    public boolean isMirror = false;
    /**
     * Display density used for every dp to pixel conversion in this class.
     */
    private float scale;
    /**
     * Feature flags set by setPlayerViewOptions, all false by default. While a flag is false, the
     * create and remove methods for that icon do nothing.
     */
    private boolean mAudiomute = false;
    private boolean mVideomute = false;
    private boolean mBandwidth = false;
    private boolean mScreenshot = false;
    private boolean mAvtar = false;
    private boolean mPinned = false;

    /**
     * The context must be an Activity: it is cast for runOnUiThread here and in most other
     * methods, and any other Context throws ClassCastException.
     */
    public EnxPlayerView(Context context, ScalingType scalingType, boolean isOverlay) {
        super(context);
        this.mContext = context;
        EnxUtilityManager enxUtilityManager = EnxUtilityManager.getInstance();
        // Each size is computed as dp * density + 0.5 and truncated, which rounds to the nearest
        // pixel. For example, 60 dp at density 2.0 gives 120.5, which becomes 120 px.
        this.scale = getContext().getResources().getDisplayMetrics().density;
        statsTimer = new Timer();
        executor = Executors.newSingleThreadExecutor();
        this.mIconHeight = (int) (60 * scale + 0.5f);
        this.mIconWidth = (int) (60 * scale + 0.5f);
        this.mAvtarHeight = (int) (200 * scale + 0.5f);
        this.mAvtarWidth = (int) (200 * scale + 0.5f);
        this.currentAvtarHeight = this.mAvtarHeight;
        this.currentAvtarWidth = this.mAvtarWidth;
        this.mIconColor = Color.RED;

        parent = new LinearLayout(context);
        // The bar is fixed at 800 by 100 dp. Its 5 px padding on the next lines is in raw pixels,
        // not dp.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams((int) (800 * scale + 0.5f), (int) (100 * scale + 0.5f));
        parent.setLayoutParams(param);
        parent.setOrientation(LinearLayout.HORIZONTAL);
        parent.setPadding(5, 5, 5, 5);
        parent.setBackgroundColor(Color.TRANSPARENT);
        surfaceViewRenderer = new SurfaceViewRenderer(context);
        // Any failure in this block is only logged and the view is still assembled. A null
        // scalingType throws at equals, which skips both the z-order call and init.
        try {
            EglBase eglBase = EnxEglBased.getInstance();
            // Maps the public enum onto the WebRTC one. Any value other than BALANCED or FILL
            // falls through to FIT.
            if(scalingType.equals(ScalingType.SCALE_ASPECT_BALANCED))
                surfaceViewRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
            else if(scalingType.equals(ScalingType.SCALE_ASPECT_FILL))
                surfaceViewRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
            else
                surfaceViewRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);

            // Android takes the media-overlay z-order only before the surface is attached to a
            // window, so it is set here, ahead of init and of addView.
            setZOrderMediaOverlay(isOverlay);
            surfaceViewRenderer.setMirror(false);
            // Uses the shared EGL context from EnxEglBased; the null argument asks for default
            // config attributes.
            surfaceViewRenderer.init(eglBase.getEglBaseContext(), null);
            enxUtilityManager.d(EnxConstant.LogId, "EnxPlayerView create: Successfully");
        } catch (Exception exception) {
            enxUtilityManager.d(EnxConstant.LogId, "EnxPlayerView create: Failed " + exception.getMessage());
        }
      /* --Show Border Over View--*/
        super.setPadding(2, 2, 2, 2);
        super.setBackgroundColor(getResources().getColor(R.color.white));
        // The renderer is added synchronously so it is the bottom child. The icon bar below goes
        // through runOnUiThread, which runs at once on the UI thread and is posted otherwise.
        super.addView(surfaceViewRenderer);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EnxPlayerView.super.addView(parent);
            }
        });
    }


    /**
     * To define how a video frame should be displayed on a given surface
     * @param scalingType defines the layout scaling for a SurfaceViewRenderer.
     */
    public void setScalingType(ScalingType scalingType) {
        // Same mapping as the constructor, but with no try block, so a null argument throws
        // NullPointerException to the caller.
        if(scalingType.equals(ScalingType.SCALE_ASPECT_BALANCED))
            surfaceViewRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
        else if(scalingType.equals(ScalingType.SCALE_ASPECT_FILL))
            surfaceViewRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        else
            surfaceViewRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
    }

    /**
     * Set Mirror  Video Subscriber.
     * @param isMirror is Playear on Mirror
     */
    public void setMirror(boolean isMirror) {
        // Only the renderer is mirrored; the public isMirror field is not changed here.
        surfaceViewRenderer.setMirror(isMirror);
    }

    /**
     * Set The surface is on top of another SurfaceView
     * @param isOverlay on Top of Another Player.
     */
    public void setZOrderMediaOverlay(boolean isOverlay) {
        // Once the surface is attached, a change here may not take effect until the view is
        // re-attached.
        surfaceViewRenderer.setZOrderMediaOverlay(isOverlay);
    }

    /**
     * Cancel the timer first so no new polls are queued. shutdown still lets an already queued
     * getStats finish, and the renderer is released last.
     */
    public void release() {
        if (statsTimer != null) {
            statsTimer.cancel();
            statsTimer = null;
        }
        executor.shutdown();
        surfaceViewRenderer.release();
    }

    public void clearImage() {
        surfaceViewRenderer.clearImage();
    }

    /**
     * Writes the same field as setIsAudioOnlyPlayer.
     */
    protected void updateAudioOnlyPlayer(boolean isAudioOnly) {
        this.isAudioOnlyPlayer = isAudioOnly;
    }

    /**
     * Capture ScreenShot from the Remote Video.
     * @param enxScreenShotObserver Callback Observer
     */
    public void captureScreenShot(EnxScreenShotObserver enxScreenShotObserver) {
        try {
            // Audio-only tiles answer with a local broadcast on "enx-player-view" carrying code 0
            // instead of a bitmap. The observer is not called in that case.
            if (isAudioOnlyPlayer) {
                Intent intent = new Intent("enx-player-view");
                intent.putExtra("message", "You can not take screenshot because it is a Audio Only");
                intent.putExtra("code", 0);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            } else {
                // WebRTC frame listeners fire once, on the next rendered frame, and are then
                // dropped. The 1f factor asks for a full-size bitmap. The callback runs on the
                // render thread, so it hops to the UI thread before calling the observer.
                surfaceViewRenderer.addFrameListener(new EglRenderer.FrameListener() {
                    @Override
                    public void onFrame(Bitmap bitmap) {
                        if ((Activity) mContext != null) {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // With a null observer the captured bitmap is simply
                                    // discarded.
                                    if (enxScreenShotObserver != null)
                                        enxScreenShotObserver.OnCapturedView(bitmap);
                                }
                            });
                        }
                    }
                }, 1f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Enable the Player View Stats
     * @param statsEnable    Enable/Disable the Player Stats.
     * @param statsObserver EnxPlayerStatsObserver Callback Observer.
     */
    public void enablePlayerStats(boolean statsEnable, EnxPlayerStatsObserver statsObserver) {
        // The observer is stored even when the room flag below is off. It is used only once
        // `stats` has been set to true by a later call.
        mEnxPlayerStatsObserver = statsObserver;
        // A static room-level flag gates this call. When it is false, `stats` keeps its previous
        // value and a broadcast with code 5082 is sent.
        if (EnxRoom.stasEnable) {
            stats = statsEnable;
        } else {
            Intent intent = new Intent("enx-player-view");
            intent.putExtra("message", "Room Stats is not enable");
            intent.putExtra("code", 5082);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    protected void setPlayerId(String playerId) {
        this.mPlayerId = playerId;
    }

    protected void setPeerConnection(PeerConnection peerConnection) {
        this.mPeerConnection = peerConnection;
    }

    protected void setIsAudioOnlyPlayer(boolean isAudioOnlyPlayer) {
        this.isAudioOnlyPlayer = isAudioOnlyPlayer;
    }

    /**
     * Forwards stats JSON pushed from outside to the observer on the UI thread. This path is
     * separate from the on-screen stats text and is gated only by `stats`.
     */
    protected void setPlayerViewStats(JSONObject playerViewStats) {
        if (stats) {
            if ((Activity) mContext != null) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mEnxPlayerStatsObserver != null)
                            mEnxPlayerStatsObserver.onPlayerStats(playerViewStats);
                    }
                });
            }
        }
    }

    /**
     * False until enablePlayerStats sets it, while the room flag is on.
     */
    private boolean stats;


    protected void createAudioOverlayIcons() {
        if (!mAudiomute)
            return;
        // Idempotent: a second call while the icon exists adds nothing.
        if (overlayAudio != null) {
            return;
        }
        overlayAudio = new ImageView(mContext);
        overlayAudio.setImageResource(R.drawable.enxaudiomuted);
        ImageViewCompat.setImageTintList(overlayAudio, ColorStateList.valueOf(mIconColor));

        LayoutParams layoutParams = new LayoutParams(mIconWidth, mIconHeight);
        layoutParams.setMargins(3, 3, 3, 3);
        overlayAudio.setLayoutParams(layoutParams);
        // The runnable compares against the captured icon. If removeAudioOverlayIcons runs before
        // the posted add, the field is already null, the add is skipped, and the posted removeView
        // of that icon has no effect.
        final ImageView icon = overlayAudio;
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (overlayAudio == icon) {
                    parent.addView(icon);
                }
            }
        });
    }

    protected void removeAudioOverlayIcons() {
        if (!mAudiomute)
            return;
        final ImageView icon = overlayAudio;
        // Cleared right away, not inside the runnable, so a create call that follows at once
        // builds a fresh icon instead of returning early.
        overlayAudio = null;
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (icon != null) {
                    parent.removeView(icon);
                }
            }
        });
    }

    protected void createVideoOverlayIcons() {
        // Set on every call, even when both flags below are false, so captureScreenShot refuses
        // while video is muted.
        isAudioOnlyPlayer = true;
        if (mVideomute) {
            // Unlike the audio icon, removeVideoOverlayIcons clears this field only inside its UI
            // runnable. A create call made before that runnable runs sees a non-null field and
            // builds nothing.
            if (overlayVideo == null) {
                overlayVideo = new ImageView(mContext);
                overlayVideo.setImageResource(R.drawable.enxvideomuted);
                ImageViewCompat.setImageTintList(overlayVideo, ColorStateList.valueOf(mIconColor));

                LayoutParams layoutParams = new LayoutParams(mIconWidth, mIconHeight);
                layoutParams.setMargins(3, 3, 3, 3);
                overlayVideo.setLayoutParams(layoutParams);
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (overlayVideo != null) {
                            parent.addView(overlayVideo);
                        }
                    }
                });
            }

        }
        // The avatar is centred on the whole view, not placed in the icon bar. Its size comes from
        // currentAvtarWidth and currentAvtarHeight. These hold the default avatar size until
        // setPlayerViewOptions receives avatar sizes or changedAvtarConfiguration runs.
        if (mAvtar) {
            if (overlayAudioAvtar == null) {
                overlayAudioAvtar = new ImageView(mContext);
                overlayAudioAvtar.setImageResource(R.drawable.enxavtar);

                ImageViewCompat.setImageTintList(overlayAudioAvtar, ColorStateList.valueOf(mIconColor));

                LayoutParams layoutParams = new LayoutParams(currentAvtarWidth, currentAvtarHeight);
                layoutParams.setMargins(3, 3, 3, 3);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                overlayAudioAvtar.setLayoutParams(layoutParams);
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (overlayAudioAvtar != null) {
                            // Added to this layout rather than to the icon bar, so
                            // CENTER_IN_PARENT centres it over the whole video.
                            addView(overlayAudioAvtar);
                        }
                    }
                });
            }
        }
    }

    protected void removeVideoOverlayIcons() {
        // Re-enables screenshots for this tile, whatever the flags below say.
        isAudioOnlyPlayer = false;
        // Both removal and nulling happen on the UI thread, after any add posted earlier by
        // createVideoOverlayIcons.
        if (mVideomute) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (overlayVideo != null) {
                        parent.removeView(overlayVideo);
                        overlayVideo = null;
                    }
                }
            });
        }
        if (mAvtar) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (overlayAudioAvtar != null) {
                        removeView(overlayAudioAvtar);
                        overlayAudioAvtar = null;
                    }
                }
            });
        }
    }

    protected void createPinnedOverlayIcons() {
        if (!mPinned)
            return;
        // Idempotent while the icon exists. The field is cleared only in removePinnedOverlayIcons'
        // UI runnable.
        if (overlayPinned != null) {
            return;
        }
        overlayPinned = new ImageView(mContext);
        overlayPinned.setImageResource(R.drawable.enxpinselected);
        ImageViewCompat.setImageTintList(overlayPinned, ColorStateList.valueOf(mIconColor));

        LayoutParams layoutParams = new LayoutParams(mIconWidth, mIconHeight);
        layoutParams.setMargins(3, 3, 3, 3);
        overlayPinned.setLayoutParams(layoutParams);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (overlayPinned != null) {
                    parent.addView(overlayPinned);
                }
            }
        });

    }

    protected void removePinnedOverlayIcons() {
        if (!mPinned)
            return;
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (overlayPinned != null) {
                    parent.removeView(overlayPinned);
                    overlayPinned = null;
                }
            }
        });
    }

    /**
     * The caller chooses the drawable, for example a bandwidth level. The first call builds and
     * adds the icon, and later calls only swap its image in place.
     */
    protected void createBandwidthOverlayIcons(int resource) {
        try {
            if (!mBandwidth)
                return;
            if (overlayBandwidth == null) {
                overlayBandwidth = new ImageView(mContext);
                overlayBandwidth.setImageResource(resource);
                ImageViewCompat.setImageTintList(overlayBandwidth, ColorStateList.valueOf(mIconColor));

                LayoutParams layoutParams = new LayoutParams(mIconWidth, mIconHeight);
                layoutParams.setMargins(3, 3, 3, 3);
                overlayBandwidth.setLayoutParams(layoutParams);
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (overlayBandwidth != null) {
                            parent.addView(overlayBandwidth);
                        }
                    }
                });
            } else {
                // The existing icon is reused, so its tint and size stay as they were when it was
                // created.
                overlayBandwidth.setImageResource(resource);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void removeBandwidthOverlayIcons() {
        if (!mBandwidth)
            return;
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (overlayBandwidth != null) {
                    parent.removeView(overlayBandwidth);
                    overlayBandwidth = null;
                }
            }
        });
    }


    /**
     * Read when the screenshot icon is clicked, not when the icon is built, so a later observer
     * replaces an earlier one.
     */
    protected void setScreenShotObserver(EnxScreenShotObserver enxScreenShotObserver) {
        this.mScreenShotObserver = enxScreenShotObserver;
    }

    protected void createScreenShotOverlayIcons() {
        if (!mScreenshot)
            return;
        if (overlayScreenShot == null) {
            overlayScreenShot = new ImageView(mContext);
            overlayScreenShot.setImageResource(R.drawable.enxscreenshot);
            ImageViewCompat.setImageTintList(overlayScreenShot, ColorStateList.valueOf(mIconColor));
            // Clicking captures through the same path as captureScreenShot, so audio-only tiles
            // get the code 0 broadcast instead of a bitmap.
            overlayScreenShot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    captureScreenShot(mScreenShotObserver);
                }
            });

            LayoutParams layoutParams = new LayoutParams(mIconWidth, mIconHeight);
            layoutParams.setMargins(3, 3, 3, 3);
            overlayScreenShot.setLayoutParams(layoutParams);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (overlayScreenShot != null) {
                        parent.addView(overlayScreenShot);
                    }
                }
            });
        }
    }

    protected void removeScreenShotOverlayIcons() {
        if (!mScreenshot)
            return;
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (overlayScreenShot != null) {
                    parent.removeView(overlayScreenShot);
                    overlayScreenShot = null;
                }
            }
        });
    }


    /**
     * No flag gates this icon: it is built whenever it is absent.
     */
    protected void createStatsOverlayIcons() {
        if (overlayStats == null) {
            overlayStats = new ImageView(mContext);
            overlayStats.setImageResource(R.drawable.enxstats);
            ImageViewCompat.setImageTintList(overlayStats, ColorStateList.valueOf(mIconColor));
            overlayStats.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // statsClick toggles polling. The first click starts the timer, and the next
                    // one removes the text and stops the timer.
                    if (!statsClick) {
                        statsClick = true;
                        enableStats();
                    } else {
                        removeStatsTextView();
                        statsClick = false;
                        // Setting the timer to null makes the next enableStats build a new Timer,
                        // since a cancelled one cannot be scheduled again.
                        if (statsTimer != null) {
                            statsTimer.cancel();
                            statsTimer = null;
                        }
                    }
                }
            });

            LayoutParams layoutParams = new LayoutParams(mIconWidth, mIconHeight);
            layoutParams.setMargins(3, 3, 3, 3);
            overlayStats.setLayoutParams(layoutParams);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (overlayStats != null) {
                        parent.addView(overlayStats);
                    }
                }
            });
        }

    }

    /**
     * Runs all of its steps on the UI thread. It drops the icon and the text, resets the toggle so
     * the next icon's first click starts polling, and stops the timer.
     */
    protected void removeStatsOverlayIcons() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (overlayStats != null) {
                    parent.removeView(overlayStats);
                    overlayStats = null;
                }
                if (overlayTextView != null) {
                    EnxPlayerView.super.removeView(overlayTextView);
                    overlayTextView = null;
                }
                statsClick = false;
                if (statsTimer != null) {
                    statsTimer.cancel();
                    statsTimer = null;
                }
            }
        });
    }

    /**
     * Also set to true by createStatsTextView, so text created from a poll counts as the on state.
     */
    private boolean statsClick;

    private void enableStats() {
        try {
            // The first enable reuses the Timer built in the constructor, and later enables
            // rebuild it after a cancel.
            if (statsTimer != null) {
                // Delay 0 and period 1000 ms: the first poll runs at once and then once a second.
                // The TimerTask only hands the work to the executor, so a slow stats call does not
                // hold up the timer thread.
                statsTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                getStats();
                            }
                        });
                    }
                }, 0, 1000);
            } else {
                statsTimer = new Timer();
                statsTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                getStats();
                            }
                        });
                    }
                }, 0, 1000);
            }
        } catch (Exception e) {
            // Scheduling on a cancelled Timer throws IllegalStateException; it is caught and
            // printed here.
            e.printStackTrace();
        }

    }


    /**
     * Without a PeerConnection, set through setPeerConnection, each poll does nothing. The legacy
     * getStats call with a null track asks for reports on all tracks. The callback runs on a
     * WebRTC thread and formats the text from there.
     */
    private void getStats() {
        if (mPeerConnection == null)
            return;
        mPeerConnection.getStats(new StatsObserver() {
            @Override
            public void onComplete(StatsReport[] statsReports) {
                showingStats(statsReports);
            }
        }, null);
    }

    /**
     * Builds the text layer only once. When it already exists, the argument is ignored;
     * showingStats updates the text itself by calling setText.
     */
    protected void createStatsTextView(String stats) {
        statsClick = true;
        if(overlayTextView==null){
            overlayTextView = new TextView(mContext);
            // WRAP_CONTENT with CENTER_IN_PARENT keeps the text block centred over the video
            // whatever its length.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            overlayTextView.setLayoutParams(lp);
            overlayTextView.setTextColor(Color.parseColor(overlayTextColor));
            overlayTextView.setTextSize(overlayTextSize);
            overlayTextView.setTypeface(overlayTextView.getTypeface(), overlayTextStyle);
            overlayTextView.setBackgroundColor(Color.parseColor(overlayTextBackgrond));
            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(overlayTextView!=null){
                        // Added to this layout, above the renderer and the icon bar, rather than
                        // to the bar.
                        EnxPlayerView.super.addView(overlayTextView);
                        overlayTextView.setText(stats);
                    }
                }
            });
        }

    }

    private void removeStatsTextView() {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(overlayTextView!=null){
                    EnxPlayerView.super.removeView(overlayTextView);
                    overlayTextView=null;
                }
            }
        });
    }

    /**
     * Public mirror of RendererCommon.ScalingType, mapped value by value in setScalingType and in
     * the constructor.
     */
    public enum ScalingType {
        SCALE_ASPECT_BALANCED,
        SCALE_ASPECT_FIT,
        SCALE_ASPECT_FILL
    }

    public enum TextPosition {
        TOP_CENTER,
        CENTER
    }

    /**
     * Builds two blocks of name=value lines from one stats snapshot: receive-side video values and
     * the available receive bandwidth.
     */
    private void showingStats(StatsReport[] statsReports) {
        String statsText = "";
        StringBuilder bandwidth = new StringBuilder();
        StringBuilder receiverBuild = new StringBuilder();
        for (StatsReport report : statsReports) {
            Map<String, String> reportMap = null;
            // Keeps only ssrc reports whose id contains "ssrc" and "recv", which are the incoming
            // streams.
            if (report.type.equals("ssrc") && report.id.contains("ssrc") && report.id.contains("recv")) {
                // Check if this stat is for video, and if the report is about the
                // remote -> local direction.
                reportMap = getReportMap(report);
                String frameWidth = reportMap.get("googFrameWidthReceived");
                // Only reports carrying googFrameWidthReceived count, which limits the text to
                // video streams. With several incoming video streams, their lines are appended one
                // after another.
                if (frameWidth != null) {
                    for (StatsReport.Value value : report.values) {
                        // The "goog" prefix is stripped before matching in lower case. For
                        // example, googFrameWidthReceived becomes FrameWidthReceived, matches
                        // "framewidthreceived", and is written as "FrameWidthReceived=" followed
                        // by the value. Seven names are kept; all others are skipped.
                        String name = value.name.replace("goog", "");
                        switch (name.toLowerCase()) {
                            case "bytesreceived":
                                receiverBuild.append(name).append("=").append(value.value).append("\n");
                                break;
                            case "framesdecoded":
                                receiverBuild.append(name).append("=").append(value.value).append("\n");
                                break;
                            case "packetslost":
                                receiverBuild.append(name).append("=").append(value.value).append("\n");
                                break;
                            case "packetsreceived":
                                receiverBuild.append(name).append("=").append(value.value).append("\n");
                                break;
                            case "frameheightreceived":
                                receiverBuild.append(name).append("=").append(value.value).append("\n");
                                break;
                            case "framewidthreceived":
                                receiverBuild.append(name).append("=").append(value.value).append("\n");
                                break;
                            case "frameratereceived":
                                receiverBuild.append(name).append("=").append(value.value).append("\n");

                                break;
                        }
                    }

                }
            } else if (report.id.equals("bweforvideo")) {
                reportMap = getReportMap(report);
                for (StatsReport.Value value : report.values) {
                    // googAvailableReceiveBandwidth loses "goog" and then "Available", leaving
                    // ReceiveBandwidth. That is the only bandwidth value shown.
                    String name = value.name.replace("goog", "").replace("Available", "");
                    switch (name.toLowerCase()) {
                        case "receivebandwidth":
                            bandwidth.append(name).append("=").append(value.value).append("\n");
                            break;
                    }
                }
            }
        }
        // The video block, a blank line, then the bandwidth block. With no matching reports the
        // text is just a newline.
        statsText = receiverBuild.toString() + "\n" + bandwidth.toString();
        // The first snapshot creates the text view, and later ones only replace its text on the UI
        // thread.
        if (overlayTextView == null) {
            createStatsTextView(statsText);
        } else {
            // statsText is assigned twice, so it is not effectively final. This copy is what the
            // anonymous Runnable can capture.
            String finalStatsText = statsText;
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (overlayTextView != null)
                        overlayTextView.setText(finalStatsText);
                }
            });
        }
    }

    /**
     * Flattens a report into name to value. A repeated name keeps the last value seen.
     */
    private Map<String, String> getReportMap(StatsReport report) {
        Map<String, String> reportMap = new HashMap<String, String>();
        for (StatsReport.Value value : report.values) {
            reportMap.put(value.name, value.value);
        }
        return reportMap;
    }

    /**
     * Each key is optional, and an absent key keeps the current value. Icons take their size and
     * colour when they are built, so this must run before the create methods; icons that already
     * exist are not restyled.
     */
    protected void setPlayerViewOptions(JSONObject playerView) {
        try {
            if (playerView.has("audiomute"))
                this.mAudiomute = playerView.getBoolean("audiomute");
            if (playerView.has("videomute"))
                this.mVideomute = playerView.getBoolean("videomute");
            if (playerView.has("bandwidth"))
                this.mBandwidth = playerView.getBoolean("bandwidth");
            if (playerView.has("screenshot"))
                this.mScreenshot = playerView.getBoolean("screenshot");
            if (playerView.has("avatar"))
                this.mAvtar = playerView.getBoolean("avatar");
            if (playerView.has("pinned"))
                this.mPinned = playerView.getBoolean("pinned");
            // Sizes arrive in dp and are stored in pixels with the same rounding as the
            // constructor.
            if (playerView.has("iconHeight"))
                this.mIconHeight = (int) (playerView.getInt("iconHeight") * scale + 0.5f);
            if (playerView.has("iconWidth"))
                this.mIconWidth = (int) (playerView.getInt("iconWidth") * scale + 0.5f);
            if (playerView.has("avatarHeight"))
                this.currentAvtarHeight = this.mAvtarHeight = (int) (playerView.getInt("avatarHeight") * scale + 0.5f);
            if (playerView.has("avatarWidth"))
                this.currentAvtarWidth = this.mAvtarWidth = (int) (playerView.getInt("avatarWidth") * scale + 0.5f);
            // Read as a raw int colour, such as an ARGB value, and used both as the icon tint and
            // as the selected border colour.
            if (playerView.has("iconColor"))
                this.mIconColor = playerView.getInt("iconColor");
        } catch (Exception e) {
            // A wrongly typed value throws a JSONException. Keys read before it keep their new
            // values, and the rest are skipped.
            e.printStackTrace();
        }
    }

    /**
     * Divides the base avatar size by newScale. For example, a 200 dp base at density 2.0 is 400
     * px; newScale 2.0 gives 200 px and 0.5 gives 800 px. An avatar built later picks up the same
     * size, since it uses the current fields.
     */
    protected void changedAvtarConfiguration(double newScale) {
        this.currentAvtarHeight = (int) (mAvtarHeight / newScale);
        this.currentAvtarWidth = (int) (mAvtarWidth / newScale);
        if (overlayAudioAvtar != null) {
            LayoutParams layoutParams = new LayoutParams(currentAvtarWidth, currentAvtarHeight);
            layoutParams.setMargins(3, 3, 3, 3);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            overlayAudioAvtar.setLayoutParams(layoutParams);
        }
    }


    private EnxAnnotationsView annotationsView;

    protected void initAnnotationView() {
        try {
            // Added last, so it sits above every earlier layer. The receiver is registered before
            // the view is added.
            annotationsView = new EnxAnnotationsView(mContext, "");
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mActionsListener, new IntentFilter("enx-player-view-toolbar"));
            super.addView(annotationsView);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
    protected void removeAnnotationView() {
        try {
            // Unregisters only when a view exists, so a second call does nothing.
            if (annotationsView != null) {
                super.removeView(annotationsView);
                annotationsView = null;
                LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mActionsListener);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    protected void setSelectedColorBackground() {
        // The background shows only through the 2 px padding, so this recolours the border with
        // the icon colour to mark the tile.
        super.setBackgroundColor(this.mIconColor);
    }

    protected void setUnSelectedColorBackground() {
        super.setBackgroundColor(mContext.getResources().getColor(R.color.white));
    }

    /**
     * Handles local broadcasts on "enx-player-view-toolbar" while an annotation view exists. The
     * intent must carry a methodsName string, since it is dereferenced directly.
     */
    private BroadcastReceiver mActionsListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // "itemSelected", matched without regard to case, forwards id and selected, which
            // default to 0 and false. Any other name is treated as a colour change, with 0 as the
            // default colour.
            if (intent.getStringExtra("methodsName").equalsIgnoreCase("itemSelected")) {
                int id = intent.getIntExtra("id", 0);
                boolean selected = intent.getBooleanExtra("selected", false);
                annotationsView.itemSelected(id, selected);
            } else {
                int color = intent.getIntExtra("color", 0);
                annotationsView.colorSelected(color);
            }

        }
    };

}
