/*
 * Turns room-level signaling results into observer callbacks, always posting to the UI thread of
 * mActivity before an observer is called. Each private trigger method takes a JSONObject, a stream
 * or a call state, may first update shared room state such as rooomLock, canvasJsonObject or the
 * lazily built enxBreakoutRoom, and then posts a Runnable that null-checks one observer and
 * forwards the payload to it. Canvas and annotation events look up a remote stream in
 * mRemoteStream by its streamId and rebuild its player view before notifying. The connect,
 * reconnect and breakout-connect paths call subscribeAllStream after their observer has been told.
 * While mActivity is null, no trigger delivers anything.
 */
package pelvania.Controller;

import android.app.Activity;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONObject;

/**
 * EnxRoom is a fundamental entity in EnableX SDK. This class manages a Room and its
 * remote streams and delivers room events to the registered observers.
 */
@SuppressWarnings(value = { "unchecked" })
public class EnxRoom implements EnxSignalingObserver {

    // States of an outbound dial-out call, handed unchanged to the outbound call observer through
    // triggerDialStateEvents.
    public enum EnxOutBoundCallState {
        Initiated,
        Ringing,
        Connected,
        Failed,
        Disconnected
    }

    // Static, so this flag is shared by every EnxRoom instance. Canvas and annotation player views
    // read it when they are built, to decide whether stats overlay icons are created or removed.
    protected static boolean stasEnable = false;
    private EnxUtilityManager mEnxUtilityManager = null;
    // Volatile because it is read both on the calling thread and inside posted Runnables. Every
    // trigger checks it for null before posting, so events that arrive while it is null are
    // dropped and never queued for later delivery.
    protected volatile Activity mActivity;
    private EnxRoomObserver mEnxRoomObserver;
    private EnxStreamObserver mEnxStreamObserver;
    private EnxReconnectObserver mEnxReconnectObserver;
    private EnxStatsObserver mEnxStatsObserver;
    private EnxOutBoundCallObserver mEnxOutBoundCallObserver;
    private EnxAdvancedOptionsObserver mEnxAdvancedOptionsObserver;
    private EnxLiveStreamingObserver mEnxLiveStreamingObserver;
    private EnxCanvasObserver mEnxCanvasObserver;
    // Options applied to every player view built here for canvas and annotation streams.
    protected JSONObject mPlayerConfiguration;
    private EnxScreenShotObserver mEnxScreenShotObserver;
    // Set to true by a lock acknowledgement and to false by an unlock acknowledgement. It reflects
    // only the last acknowledgement this instance received.
    private boolean rooomLock = false;
    private EnxLockRoomManagementObserver mEnxLockRoomManagementObserver;
    // Reset to false when a reconnect succeeds and a reconnect observer is registered.
    private boolean isSdkFirst = false;
    private EnxAnnotationObserver mEnxAnnotationObserver;
    private EnxSignaling enxSignaling;
    // Remote streams keyed by stream id. The canvas and annotation triggers use the payload's
    // streamId as the key. It is a concurrent map because lookups happen both on the calling
    // thread and inside UI-thread Runnables.
    private ConcurrentHashMap<String, EnxStream> mRemoteStream = new ConcurrentHashMap<>();
    // Passed to the EnxBreakoutRoom constructor the first time a breakout join succeeds.
    private JSONObject mPublishStreamInfo;
    // Passed with every breakout join request, together with this room's observers.
    private JSONObject mRoomoInfo;

    private EnxBreakoutRoomObserver mEnxBreakoutRoomObserver;
    // Built on the first successful breakout join and reused for later joins. It is also told
    // about breakout connects before the app observer is.
    private EnxBreakoutRoom enxBreakoutRoom;
    // Set to null when a canvas or annotation stop is handled, but only if the matching observer
    // is registered.
    private JSONObject canvasJsonObject;

    /*Private method for Acknowledgement of room lock*/
    private void triggerAcknowledgeLockedRoom(final JSONObject jsonObject) {
        // The flag changes immediately on the calling thread, even when there is no activity or
        // observer to receive the acknowledgement.
        rooomLock = true;
        if (mActivity != null) {
            // Observers are always called on the UI thread. The null check runs inside the
            // Runnable, so an observer removed after posting is skipped.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxLockRoomManagementObserver != null) {
                        mEnxLockRoomManagementObserver.onAckLockRoom(jsonObject);
                    }
                }
            });
        }
    }

    /*Private method for Acknowledgement of room Unlock*/
    private void triggerAcknowledgeUnLockedRoom(final JSONObject jsonObject) {
        rooomLock = false;
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxLockRoomManagementObserver != null) {
                        mEnxLockRoomManagementObserver.onAckUnLockRoom(jsonObject);
                    }
                }
            });
        }
    }

    /*Private method for Acknowledgement of Drop a user from room*/
    private void triggerAcknowledgeDropUserInRoom(final JSONObject jsonObject) {
        // The drop-user acknowledgement goes to the general room observer, not to the
        // lock-management observer.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxRoomObserver != null) {
                        mEnxRoomObserver.onAckDropUser(jsonObject);
                    }
                }
            });
        }
    }

    /*Private method for Acknowledgement of Destroy Room*/
    private void triggerAcknowledgeDestroyInRoom(final JSONObject jsonObject) {
        // The destroy acknowledgement is forwarded as-is. No room state here is cleared by it.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxRoomObserver != null) {
                        mEnxRoomObserver.onAckDestroy(jsonObject);
                    }
                }
            });
        }
    }

    /*Private method for Acknowledgement of Live Stream*/
    private void triggerAcknowledgeStreamingStartInRoom(final JSONObject jsonObject) {
        // Start and stop streaming acknowledgements both go only to the live-streaming observer.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxLiveStreamingObserver != null) {
                        mEnxLiveStreamingObserver.onAckStartStreaming(jsonObject);
                    }
                }
            });
        }
    }

    /*Private method for Acknowledgement of Live Stream stop*/
    private void triggerAcknowledgeStreamingStopInRoom(final JSONObject jsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxLiveStreamingObserver != null) {
                        mEnxLiveStreamingObserver.onAckStopStreaming(jsonObject);
                    }
                }
            });
        }
    }

    /*Private method for start Canvas stream*/
    private void triggerCanvasStarted(JSONObject object) {
        try {
            // The stream lookup and the field updates run on the calling thread. If streamId is
            // absent or no stream matches, the exception is caught below and nothing is posted to
            // the observer.
            final EnxStream stream = mRemoteStream.get(object.getString("streamId"));
            // The stream is reset to render as video: its media type, mute-video reason and aspect
            // ratio are cleared, and it is marked as not audio-only.
            stream.setMediaType("");
            stream.setAudioOnlyStream(false);

            // The payload's name is written both into the attributes map and into the name field,
            // so both views of the stream agree.
            String name = object.getString("name");
            stream.getAttributes().put("name", name);
            stream.setName(name);

            stream.setReasonForMuteVideo("");
            stream.setVideoAspectRatio("");

            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A fresh player view is always built. An existing view is released and
                        // cleared first, so an old renderer is never reused. Both branches attach
                        // an aspect-fit, mirrored view with screenshot icons and the screenshot
                        // observer, and stats icons follow stasEnable.
                        if (stream.mEnxPlayerView == null) {
                            EnxPlayerView playerView = new EnxPlayerView(mActivity, EnxPlayerView.ScalingType.SCALE_ASPECT_FIT, true);
                            playerView.setPlayerViewOptions(mPlayerConfiguration);
                            playerView.setMirror(true);
                            stream.attachRenderer(playerView);

                            playerView.createScreenShotOverlayIcons();
                            playerView.setScreenShotObserver(mEnxScreenShotObserver);
                            if (stasEnable) {
                                playerView.createStatsOverlayIcons();
                            } else {
                                playerView.removeStatsOverlayIcons();
                            }
                        } else {
                            stream.mEnxPlayerView.release();
                            stream.mEnxPlayerView = null;

                            EnxPlayerView playerView = new EnxPlayerView(mActivity, EnxPlayerView.ScalingType.SCALE_ASPECT_FIT, true);
                            playerView.setPlayerViewOptions(mPlayerConfiguration);
                            playerView.setMirror(true);
                            stream.attachRenderer(playerView);

                            playerView.createScreenShotOverlayIcons();
                            playerView.setScreenShotObserver(mEnxScreenShotObserver);
                            if (stasEnable) {
                                playerView.createStatsOverlayIcons();
                            } else {
                                playerView.removeStatsOverlayIcons();
                            }
                        }

                        // The canvas observer receives the stream only after its new renderer is
                        // attached.
                        if (mEnxCanvasObserver != null) {
                            mEnxCanvasObserver.onCanvasStarted(stream);
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Any JSON or lookup failure ends here, and the canvas observer is not notified.
            e.printStackTrace();
        }
    }

    /*Private method for stop Canvas stream*/
    private void triggerCanvasStopped(JSONObject jsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Unlike the start path, the lookup here runs inside the Runnable on the
                        // UI thread, and its failure is caught inside the Runnable.
                        EnxStream stream = mRemoteStream.get(jsonObject.getString("streamId"));
                        // Teardown order: detach the renderer, remove the overlay icons, release
                        // the view, then drop the reference so a later start builds a new view.
                        // This is skipped when no view is attached, but the observer is still
                        // notified.
                        if (stream.mEnxPlayerView != null) {
                            stream.detachRenderer();
                            stream.mEnxPlayerView.removeStatsOverlayIcons();
                            stream.mEnxPlayerView.removeScreenShotOverlayIcons();
                            stream.mEnxPlayerView.release();
                            stream.mEnxPlayerView = null;
                        }
                        if (mEnxCanvasObserver != null) {
                            // canvasJsonObject is cleared just before the callback and only when a
                            // canvas observer exists.
                            canvasJsonObject = null;
                            mEnxCanvasObserver.onCanvasStopped(stream);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /*Private method for start Annotation stream */
    private void triggerAnnotationStarted(JSONObject object) {
        try {
            // The stream preparation is the same as in the canvas start path: the lookup is on the
            // calling thread, and any failure is caught at the end without notifying.
            final EnxStream stream = mRemoteStream.get(object.getString("streamId"));
            stream.setMediaType("");
            stream.setAudioOnlyStream(false);

            String name = object.getString("name");
            stream.getAttributes().put("name", name);
            stream.setName(name);

            stream.setReasonForMuteVideo("");
            stream.setVideoAspectRatio("");

            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When no view exists, the new view is built without calling setMirror.
                        // When one exists, it is released and replaced by a view with
                        // setMirror(true). In both cases, stats icons follow stasEnable.
                        if (stream.mEnxPlayerView == null) {
                            EnxPlayerView playerView = new EnxPlayerView(mActivity, EnxPlayerView.ScalingType.SCALE_ASPECT_FIT, true);
                            playerView.setPlayerViewOptions(mPlayerConfiguration);
                            stream.attachRenderer(playerView);

                            playerView.createScreenShotOverlayIcons();
                            playerView.setScreenShotObserver(mEnxScreenShotObserver);
                            if (stasEnable) playerView.createStatsOverlayIcons();
                            else playerView.removeStatsOverlayIcons();

                        } else {
                            stream.mEnxPlayerView.release();
                            stream.mEnxPlayerView = null;

                            EnxPlayerView playerView = new EnxPlayerView(mActivity, EnxPlayerView.ScalingType.SCALE_ASPECT_FIT, true);
                            playerView.setPlayerViewOptions(mPlayerConfiguration);
                            playerView.setMirror(true);
                            stream.attachRenderer(playerView);

                            playerView.createScreenShotOverlayIcons();
                            playerView.setScreenShotObserver(mEnxScreenShotObserver);
                            if (stasEnable) playerView.createStatsOverlayIcons();
                            else playerView.removeStatsOverlayIcons();
                        }

                        // Only the annotation observer is notified, and only after the renderer is
                        // attached.
                        if (mEnxAnnotationObserver != null) {
                            mEnxAnnotationObserver.onAnnotationStarted(stream);
                        }
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*Private method for stop Annotation stream */
    private void triggerAnnotationStopped(JSONObject jsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The teardown matches the canvas stop path: detach, remove icons,
                        // release, then set the reference to null.
                        EnxStream stream = mRemoteStream.get(jsonObject.getString("streamId"));
                        if (stream.mEnxPlayerView != null) {
                            stream.detachRenderer();
                            stream.mEnxPlayerView.removeStatsOverlayIcons();
                            stream.mEnxPlayerView.removeScreenShotOverlayIcons();
                            stream.mEnxPlayerView.release();
                            stream.mEnxPlayerView = null;
                        }
                        if (mEnxAnnotationObserver != null) {
                            // This clears the same canvasJsonObject that the canvas stop path
                            // clears, but here it is gated on the annotation observer.
                            canvasJsonObject = null;
                            mEnxAnnotationObserver.onAnnotationStopped(stream);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /*Private method for delivering the parsed stats data*/
    private void triggerStatsSubscription(final JSONObject jsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxStatsObserver != null) {
                        // Parsing happens on the UI thread and only when a stats observer is
                        // registered. A null result from parseJsonStats means nothing is
                        // delivered.
                        JSONObject jsonObject1 = parseJsonStats(jsonObject);
                        if (jsonObject1 != null) {
                            mEnxStatsObserver.onReceivedStats(jsonObject1);
                        }
                    }
                }
            });
        }
    }

    /*Private method for Advance Options*/
    private void triggerGenericEvents(final JSONObject jsonObject) {
        // Advanced-option changes pushed from the room are forwarded unchanged.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxAdvancedOptionsObserver != null) {
                        mEnxAdvancedOptionsObserver.onAdvancedOptionsUpdate(jsonObject);
                    }
                }
            });
        }
    }

    /*Private method for Acknowledgement of Pin user in Room*/
    private void triggerAckAddPinnedUser(final JSONObject jsonObject) {
        // Pin and unpin acknowledgements both go to the general room observer.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxRoomObserver != null) {
                        mEnxRoomObserver.onAckPinUsers(jsonObject);
                    }
                }
            });
        }
    }

    /*Private method for Acknowledgement of Unpin user in Room*/
    private void triggerAckRemovePinnedUser(final JSONObject jsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxRoomObserver != null) {
                        mEnxRoomObserver.onAckUnpinUsers(jsonObject);
                    }
                }
            });
        }
    }

    /*Private method for Acknowledgement of get  Advance Options*/
    private void triggerGetAdvancedOptions(final JSONObject jsonObject) {
        // The reply to an advanced-options query goes to the same observer as pushed updates,
        // through a separate callback.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxAdvancedOptionsObserver != null) {
                        mEnxAdvancedOptionsObserver.onGetAdvancedOptions(jsonObject);
                    }
                }
            });
        }
    }

    /*Private method for Acknowledgement of Role changed in Room*/
    private void triggerRoleChanged(final JSONObject jsonObject) {
        // The role-change payload is forwarded unchanged to the room observer.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxRoomObserver != null) {
                        mEnxRoomObserver.onUserRoleChanged(jsonObject);
                    }
                }
            });
        }
    }

    /*Private method for Acknowledgement of Triggers Room Connect Event*/
    private void triggerRoomConnect(final JSONObject roomObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The whole branch depends on a room observer. Without one, neither the socket
                    // close nor the stream subscription below happens.
                    if (mEnxRoomObserver != null) {
                        // If the activity is finishing when the Runnable runs, the socket is
                        // closed instead of reporting the connection, so a closing screen never
                        // receives onRoomConnected.
                        if (mActivity != null && mActivity.isFinishing()) {
                            if (enxSignaling != null) {
                                enxSignaling.closeSocket();
                            }
                            System.out.print("Jordan  finish" + mActivity);
                        } else {
                            // subscribeAllStream runs only after the observer has been handed this
                            // room and the connect payload.
                            mEnxRoomObserver.onRoomConnected(EnxRoom.this, roomObject);

                            subscribeAllStream();
                        }
                    }
                }
            });
        }
    }

    /*Private method for Acknowledgement of successful user reconnect*/
    private void triggerUserReconnectSuccess(final JSONObject roomObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Both the isSdkFirst reset and the re-subscription need a reconnect observer.
                    // Without one, isSdkFirst keeps its value and streams are not re-subscribed
                    // here.
                    if (mEnxReconnectObserver != null) {
                        isSdkFirst = false;

                        mEnxReconnectObserver.onUserReconnectSuccess(EnxRoom.this, roomObject);
                        subscribeAllStream();
                    }
                }
            });
        }
    }

    /*Private method for Acknowledgement of Stream Subscribed*/
    private void triggerSubscribedStream(final EnxStream stream) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxRoomObserver != null) {
                        // A log line is written just before the stream is handed to the app for
                        // rendering.
                        mEnxUtilityManager.d(EnxConstant.LogId,"stream return to user for rendering");
                        mEnxRoomObserver.onSubscribedStream(stream);
                    }
                }
            });
        }
    }

    /*Private method for Acknowledgement of Stream UnSubscribed*/
    private void triggerUnSubscribedStream(final EnxStream stream) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxRoomObserver != null) {
                        // The unsubscribed stream is forwarded as-is. The map of remote streams is
                        // not changed here.
                        mEnxRoomObserver.onUnSubscribedStream(stream);
                    }
                }
            });
        }
    }

    /*Private method for Acknowledgement of Dial ongoing Call state*/
    private void triggerDialStateEvents(final EnxOutBoundCallState enxOutBoundCallState) {
        // Each call-state change is delivered separately, in the order the triggers are posted.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxOutBoundCallObserver != null) {
                        mEnxOutBoundCallObserver.onDialStateEvents(enxOutBoundCallState);
                    }
                }
            });
        }
    }

    /*Private method for Acknowledgement of CallOut*/
    private void triggerAcknowledgeOutboundCall(final JSONObject jsonObject) {
        // This acknowledgement of the outbound call request is separate from the later state
        // changes sent through onDialStateEvents.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxOutBoundCallObserver != null) {
                        mEnxOutBoundCallObserver.onOutBoundCallInitiated(jsonObject);
                    }
                }
            });
        }
    }

    /*Private method for Acknowledgement of Create to breakout room*/
    private void triggerAcknowledgeCreateBreakoutRoom(final JSONObject jsonObject) {
        // Create and create-and-invite acknowledgements reach separate breakout observer
        // callbacks.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxBreakoutRoomObserver != null) {
                        mEnxBreakoutRoomObserver.onAckCreateBreakOutRoom(jsonObject);
                    }
                }
            });
        }
    }

    /*Private method for Acknowledgement of create and invite to breakout room*/
    private void triggerAcknowledgeCreateAndInviteBreakoutRoom(final JSONObject jsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxBreakoutRoomObserver != null) {
                        mEnxBreakoutRoomObserver.onAckCreateAndInviteBreakOutRoom(jsonObject);
                    }
                }
            });
        }
    }

    /*Private method for user join to breakout room*/
    private void triggerAcknowledgeJoinBreakoutRoom(final String breakoutRoomToken, final int successIndex) {
        // successIndex 0 means success, and the string is then the token to join. Any other value
        // treats the same string as an error message. For example, successIndex 1 with "X"
        // delivers {"msg":"X"} to onFailedJoinBreakOutRoom.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxBreakoutRoomObserver != null) {
                        if (successIndex == 0) {
                            // The breakout room is created once, from mPublishStreamInfo, and
                            // reused on later joins.
                            if (enxBreakoutRoom == null) {
                                enxBreakoutRoom = new EnxBreakoutRoom(mPublishStreamInfo);
                            }
                            // The join happens only when a breakout observer is registered. The
                            // observer is attached to the breakout room after joinBreakOutRoom has
                            // been called.
                            enxBreakoutRoom.joinBreakOutRoom(mActivity, breakoutRoomToken, mRoomoInfo, mEnxRoomObserver, mEnxStreamObserver);
                            enxBreakoutRoom.setBreakoutRoomObserver(mEnxBreakoutRoomObserver);
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("msg", breakoutRoomToken);
                                mEnxBreakoutRoomObserver.onFailedJoinBreakOutRoom(jsonObject);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
    }

    /*Private method for Acknowledgement of invite to breakout room*/
    private void triggerAcknowledgeInviteBreakoutRoom(final JSONObject jsonObject) {
        // Invite, pause, resume, mute and unmute acknowledgements are forwarded unchanged to their
        // breakout observer callbacks.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxBreakoutRoomObserver != null) {
                        mEnxBreakoutRoomObserver.onAckInviteBreakOutRoom(jsonObject);
                    }
                }
            });
        }
    }

    /*Private method for Acknowledgement of paused breakout room*/
    private void triggerAcknowledgePauseBreakoutRoom(final JSONObject jsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxBreakoutRoomObserver != null) {
                        mEnxBreakoutRoomObserver.onAckPause(jsonObject);
                    }
                }
            });
        }
    }

    /*Private method for Acknowledgement of resumed breakout room*/
    private void triggerAcknowledgeResumeBreakoutRoom(final JSONObject jsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxBreakoutRoomObserver != null) {
                        mEnxBreakoutRoomObserver.onAckResume(jsonObject);
                    }
                }
            });
        }
    }

    /*Private method for Acknowledgement of Mute Room of breakout room*/
    private void triggerAcknowledgeMuteRoomForBreakoutRoom(final JSONObject jsonObject) {
        // Mute and unmute acknowledgements for breakout rooms go to the breakout observer, not to
        // the room observer.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxBreakoutRoomObserver != null) {
                        mEnxBreakoutRoomObserver.onAckMuteRoom(jsonObject);
                    }
                }
            });
        }
    }

    /*Private method for Acknowledgement of UnMuted Room of breakout room*/
    private void triggerAcknowledgeUnMuteRoomForBreakoutRoom(final JSONObject jsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxBreakoutRoomObserver != null) {
                        mEnxBreakoutRoomObserver.onAckUnmuteRoom(jsonObject);
                    }
                }
            });
        }
    }


    /*Private method for Acknowledgement of Connect to breakout room*/
    private void triggerBreakoutRoomConnect(final JSONObject jsonObject) {
        // The breakout room instance is told synchronously on the calling thread, before the
        // activity check. So it is updated even when the app callback is dropped.
        if (enxBreakoutRoom != null) {
            enxBreakoutRoom.onBreakoutRoomConnected(jsonObject);
        }
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxBreakoutRoomObserver != null) {
                        mEnxBreakoutRoomObserver.onConnectedBreakoutRoom(EnxRoom.this, jsonObject);
                    }
                    // Unlike the main connect path, subscribeAllStream runs here even without a
                    // breakout observer, as long as an activity exists.
                    subscribeAllStream();
                }
            });
        }
    }

    /*Private method for get invitation to breakout room*/
    private void triggerInvitationBreakoutRoom(final JSONObject jsonObject) {
        // The invitation payload is forwarded unchanged. Joining is a separate step that goes
        // through the join acknowledgement path.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxBreakoutRoomObserver != null) {
                        mEnxBreakoutRoomObserver.onInvitationForBreakoutRoom(jsonObject);
                    }
                }
            });
        }
    }
}
