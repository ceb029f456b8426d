/*
 * Turns a list of ChatMsg records into the rows of a private chat screen owned by
 * PrivateChatActivity, drawing each message as received on the left or sent on the right by
 * comparing its sender with the signed-in user. getView inflates a fresh layout for every row and
 * fills it by message type: text with clickable links, images, voice clips, videos, map locations,
 * news cards with optional sub-items, and date separator rows. It also wires taps that open
 * preview, map, video or web screens. Voice playback shares one AnimationDrawable and the
 * ImageView last animated across all rows, so starting a clip first resets the previous one, and
 * onVoicePlayEnd restores the idle icon. Text goes through formatURL, which uses doGetUrl and
 * isContainURL to split a message into plain and link segments before appending them to the
 * TextView.
 */
package com.pelvano.expertfavor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.pelvano.activity.BaseActivity;
import com.pelvano.application.YiMiApplication;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.activity.BaiduMapActivity;
import com.pelvano.expertfavor.activity.PhotoPreviewActivity;
import com.pelvano.expertfavor.activity.PrivateChatActivity;
import com.pelvano.expertfavor.activity.VideoActivity;
import com.pelvano.expertfavor.activity.WebActivity;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.db.ChatDateDb;
import com.pelvano.expertfavor.db.ResCacheDb;
import com.pelvano.expertfavor.emojj.EmojiTextView;
import com.pelvano.expertfavor.model.ChatMsg;
import com.pelvano.expertfavor.model.SystemNews;
import com.pelvano.expertfavor.utils.GlideRoundTransform;
import com.pelvano.utils.ViewHolder;
import com.pelvano.views.MyListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私信
 */
public class PrivateChatAdapter extends BaseAdapter {

    /**
     * Backing list set through setListData; it stays null until then, and getCount reports zero
     * rows while it is null.
     */
    private List<ChatMsg> listData;
    /**
     * The owning activity serves as the Context for inflation, resources and activity launches,
     * and supplies stopPlayer and soundPlayer for voice clips.
     */
    private PrivateChatActivity context;

    /**
     * Compared against ChatMsg.msgType in createViewByMessage and getView. Any other value,
     * including the date-separator value 100, falls through to the text layouts.
     */
    public static final int TEXT = 1;
    public static final int IMAGE = 2;
    public static final int VOICE = 3;
    public static final int VIDEO = 4;
    public static final int LOCATION = 5;
    public static final int NEWS = 21;

    /**
     * The animation currently running on a voice icon. There is one instance for the whole
     * adapter, so only the clip started most recently can be animated and stopped.
     */
    private AnimationDrawable drawable;
    /**
     * The voice icon whose animation was started last. It is handed to onVoicePlayEnd before a new
     * clip starts, so its icon goes back to the idle image.
     */
    private ImageView lastPlayingView;

    /**
     * Playback bookkeeping that this adapter never reads itself; callers use it through the
     * accessors below, and -1 is the initial value.
     */
    private int currentIndex = -1;
    private int playPosition = -1;
    private boolean isPaused = false;

    /**
     * Public and also exposed through isPlaying()/setPlaying; no code in this adapter reads it.
     */
    public boolean isPlaying = false;

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    public boolean isPaused() {
        return isPaused;
    }

    public void setPaused(boolean isPaused) {
        this.isPaused = isPaused;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    /**
     * Only stores the activity. setListData must run before rows are requested, since getItem
     * indexes listData directly.
     */
    public PrivateChatAdapter(PrivateChatActivity context) {
        this.context = context;
    }

    /**
     * Maps a message type and side to a freshly inflated layout. Received messages get the *_left
     * layouts and own messages the *_right ones, NEWS uses item_system_news on both sides, and
     * unknown types get the text layouts. Inflating with a null parent means the root element's
     * layout_* attributes are not applied, so the ListView gives each row its own default params.
     */
    private View createViewByMessage(int msgType, boolean isReceived) {
        View view = null;

        switch (msgType) {
            case TEXT:
                view = isReceived ? LayoutInflater.from(context).inflate(R.layout.text_message_left, null) : LayoutInflater
                        .from(context).inflate(R.layout.text_message_right, null);

                break;
            case IMAGE:
                view = isReceived ? LayoutInflater.from(context).inflate(R.layout.image_message_left, null) : LayoutInflater
                        .from(context).inflate(R.layout.image_message_right, null);

                break;
            case VOICE:
                view = isReceived ? LayoutInflater.from(context).inflate(R.layout.auido_message_left, null) : LayoutInflater
                        .from(context).inflate(R.layout.auido_message_right, null);

                break;
            case VIDEO:
                view = isReceived ? LayoutInflater.from(context).inflate(R.layout.video_message_left, null) : LayoutInflater
                        .from(context).inflate(R.layout.video_message_right, null);

                break;
            case LOCATION:
                view = isReceived ? LayoutInflater.from(context).inflate(R.layout.location_message_left, null) : LayoutInflater
                        .from(context).inflate(R.layout.location_message_right, null);

                break;
            case NEWS:
                view = isReceived ? LayoutInflater.from(context).inflate(R.layout.item_system_news, null) : LayoutInflater
                        .from(context).inflate(R.layout.item_system_news, null);
                break;
            default:
                view = isReceived ? LayoutInflater.from(context).inflate(R.layout.text_message_left, null) : LayoutInflater
                        .from(context).inflate(R.layout.text_message_right, null);
                break;

        }
        return view;
    }

    /**
     * Builds every row from scratch. convertView is replaced with a newly inflated layout, so
     * views are never recycled and the layout always matches the current item's type; the Holder
     * is only a local bundle of lookups for this call.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        ChatMsg item = getItem(position);
        boolean isReceived = true;
        // A message counts as sent when its fromId, turned into a string, equals the user name
        // derived from BaseActivity.userJid. Everything else is drawn as received.
        if (String.valueOf(item.fromId).equals(BaseActivity.getUserName(BaseActivity.userJid))) {
            isReceived = false;
        } else {
            isReceived = true;
        }
        Holder holder = new Holder();
        convertView = createViewByMessage(item.msgType, isReceived);

        // Every layout chosen above must contain chat_date, since both separator rows and normal
        // messages use it below.
        holder.chatDate = ViewHolder.get(convertView, R.id.chat_date);

        // Only the ids that the chosen layout holds are looked up here. Fields for other types
        // stay null, so the binding code below may touch only the fields set for the same type.
        switch (item.msgType) {
            case TEXT:
                holder.logo = ViewHolder.get(convertView, R.id.chat_friend_logo);
                holder.layout = ViewHolder.get(convertView, R.id.layout);
                holder.contentLayout = ViewHolder.get(convertView, R.id.layout_content);
                holder.msgText = ViewHolder.get(convertView, R.id.msg_text);

                break;
            case IMAGE:
                holder.logo = ViewHolder.get(convertView, R.id.chat_friend_logo);
                holder.layout = ViewHolder.get(convertView, R.id.layout);
                holder.contentLayout = ViewHolder.get(convertView, R.id.layout_content);
                holder.msgImage = ViewHolder.get(convertView, R.id.msg_image);
                holder.progressbar = ViewHolder.get(convertView, R.id.progressbar);

                break;
            case VOICE:
                holder.logo = ViewHolder.get(convertView, R.id.chat_friend_logo);
                holder.layout = ViewHolder.get(convertView, R.id.layout);
                holder.contentLayout = ViewHolder.get(convertView, R.id.layout_content);
                holder.msgSpeech = ViewHolder.get(convertView, R.id.msg_speech);
                holder.resTime = ViewHolder.get(convertView, R.id.tv_res_time);
                // The message is stored on the speech icon so that onVoicePlayEnd can later read
                // fromId from it and pick the left or right idle icon.
                holder.msgSpeech.setTag(item);

                break;
            case VIDEO:
                holder.logo = ViewHolder.get(convertView, R.id.chat_friend_logo);
                holder.layout = ViewHolder.get(convertView, R.id.layout);
                holder.contentLayout = ViewHolder.get(convertView, R.id.layout_content);
                holder.progressbar = ViewHolder.get(convertView, R.id.progressbar);
                holder.videoPlay = ViewHolder.get(convertView, R.id.msg_video);
                holder.videoPlayBtn = ViewHolder.get(convertView, R.id.video_play_btn);

                break;
            case LOCATION:
                holder.logo = ViewHolder.get(convertView, R.id.chat_friend_logo);
                holder.layout = ViewHolder.get(convertView, R.id.layout);
                holder.msgLocation = ViewHolder.get(convertView, R.id.msg_location);

                break;
            case NEWS:
                holder.newsTitle = ViewHolder.get(convertView, R.id.news_title);
                holder.newsImage = ViewHolder.get(convertView, R.id.news_image);
                holder.newsContent = ViewHolder.get(convertView, R.id.news_content);
                holder.topLinear = ViewHolder.get(convertView, R.id.top_linear);
                holder.noChildRelative = ViewHolder.get(convertView, R.id.no_child_relative);
                holder.childList = ViewHolder.get(convertView, R.id.child_list);
                break;
            default:
                holder.logo = ViewHolder.get(convertView, R.id.chat_friend_logo);
                holder.contentLayout = ViewHolder.get(convertView, R.id.layout_content);
                break;

        }

        // Type 100 is a date separator row rather than a message: it has no case in
        // createViewByMessage, so it gets the default text layout, and only chat_date,
        // chat_friend_logo and layout_content were looked up for it. Its stanza is shown as the
        // date text, and the content area is hidden when the layout has one.
        if (item.msgType == 100) {
            holder.chatDate.setVisibility(View.VISIBLE);
            holder.chatDate.setText(item.stanza);
            if (holder.contentLayout != null) {
                holder.contentLayout.setVisibility(View.GONE);
            }

            holder.chatDate.setBackgroundColor(context.getResources().getColor(R.color.black_e));
        } else {
            // ChatDateDb supplies a date label for each message, keyed by record type, main id and
            // history id. An empty string means no label, which hides the date bar.
            String showDate = ChatDateDb.getInstance(context).getChatDateByMessageId(item.recordType, "" + item.mainId, item.historyId + "");
            // Separator rows use black_e behind the date, while message rows use bg_f0, so the two
            // kinds of date bar look different.
            holder.chatDate.setBackgroundColor(context.getResources().getColor(R.color.bg_f0));
            if (!showDate.equals("")) {
                holder.chatDate.setVisibility(View.VISIBLE);
                holder.chatDate.setText(showDate);
            } else {
                holder.chatDate.setVisibility(View.GONE);
            }

            if (isReceived && item.msgType != NEWS) {
                holder.logo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (item.fromId != 10) {
                        }
                    }
                });
            }
            // Avatar loading is skipped for fromId 10. Every other sender's chatMemImage is loaded
            // with "YM0000" swapped for "240X240", center-cropped and rounded, with mine_logo
            // shown while loading and on error.
            if (item.fromId != 10) {
                Glide.with(context).load(item.chatMemImage.replace("YM0000", "240X240")).centerCrop().transform(new GlideRoundTransform(context)).placeholder(R.drawable.mine_logo).error(R.drawable.mine_logo).dontAnimate().into(holder.logo);
            }

            if (item.msgType == TEXT) {
                holder.msgText.setVisibility(View.VISIBLE);
                // Text bubbles are capped at 80% of BaseActivity.W, for example 864 when W is
                // 1080.
                holder.msgText.setMaxWidth((int) (BaseActivity.W * 0.8));
                // LinkMovementMethod is what delivers taps to the ShuoMClickableSpan objects that
                // formatURL adds. Without it the spans would be drawn but would not react to
                // clicks.
                holder.msgText.setMovementMethod(LinkMovementMethod.getInstance());
                formatURL(holder.msgText, item.stanza);
            } else if (item.msgType == IMAGE) {
                holder.msgImage.setVisibility(View.VISIBLE);
                // The thumbnail view is forced to 240 by 240 pixels, whatever the picture's own
                // size.
                ViewGroup.LayoutParams para = holder.msgImage.getLayoutParams();
                para.height = 240;
                para.width = 240;
                holder.msgImage.setLayoutParams(para); // 设置图片宽高
                // Tapping opens PhotoPreviewActivity with the unmodified resLink under "images",
                // while the bubble itself shows the 240X240 variant.
                holder.msgImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        Intent intent = new Intent(context, PhotoPreviewActivity.class);
                        intent.putExtra("images", item.resLink);
                        context.startActivity(intent);

                    }
                });

                holder.progressbar.setVisibility(View.VISIBLE);

                // xUtils loads the thumbnail asynchronously. The callback sets the bitmap itself
                // and hides the progress bar once loading completes.
                YiMiApplication.bitmapUtils.display(holder.msgImage, item.resLink.replace("YM0000", "240X240"),
                        new BitmapLoadCallBack<View>() {
                            public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {

                                holder.msgImage.setImageBitmap(bitmap);

                                holder.progressbar.setVisibility(View.GONE);

                            }

                            // Nothing is done on failure, so the progress bar shown above stays
                            // visible.
                            public void onLoadFailed(View container, String uri, Drawable drawable) {
                            }

                            public void onLoading(View container, String uri, BitmapDisplayConfig config, long total,
                                                  long current) {
                                // 下载进度监听
                                super.onLoading(container, uri, config, total, current);
                                // The byte counts arrive as longs and are cast to int to drive the
                                // bar; for example, total 50000 and current 20000 fill it to 40%.
                                holder.progressbar.setMax((int) total);
                                holder.progressbar.setProgress((int) current);

                            }
                        });

            } else if (item.msgType == VOICE) {
                holder.msgSpeech.setVisibility(View.VISIBLE);
                holder.resTime.setVisibility(View.VISIBLE);
                // The duration is shown with a trailing marker, for example "7 ''" for a resTime
                // of 7.
                holder.resTime.setText(item.resTime + " ''");

                // Bubble width grows with clip length, in units of BaseActivity.W. Under 3 it is
                // W/5, from 3 to 14 it is W/5 plus 2W/5 scaled by resTime/15, and over 15 it is
                // 3W/5. With W = 1080 and resTime 9: 2160/5 = 432, times 0.6 is 259.2, plus 216
                // gives 475. A resTime of exactly 15 matches no branch and keeps the layout's own
                // width.
                ViewGroup.LayoutParams convertViewParams = holder.layout.getLayoutParams();
                if (item.resTime < 3) {
                    convertViewParams.width = BaseActivity.W / 5;
                }
                if (item.resTime > 2 && item.resTime < 15) {
                    convertViewParams.width = (int) (BaseActivity.W * 2 / 5 * (item.resTime / 15.0f) + BaseActivity.W / 5);
                }
                if (item.resTime > 15) {
                    convertViewParams.width = BaseActivity.W * 3 / 5;
                }
                holder.layout.setLayoutParams(convertViewParams);

                // The tag lets the click handler read the message from the clicked view; it is the
                // same message as the captured item.
                holder.layout.setTag(item);
                holder.layout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String msg = ((ChatMsg) v.getTag()).resLink;

                        // A clip already in ResCacheDb plays from its local path at once.
                        // Otherwise the clip is downloaded first and played when the download
                        // handler reports success.
                        if (ResCacheDb.getInstance(context).isExists(msg)) {
                            msg = ResCacheDb.getInstance(context).getFilePath(msg);
                            // The activity is told to stop any current sound before starting this
                            // one, so only one clip plays at a time.
                            context.stopPlayer();
                            context.soundPlayer(msg, holder.msgSpeech);

                            // The previous animation must be stopped and its icon reset here,
                            // before drawable is reassigned below. Once the field is overwritten,
                            // the old AnimationDrawable can no longer be reached to stop it.
                            if (lastPlayingView != null) {
                                onVoicePlayEnd(lastPlayingView);
                            }
                            if (String.valueOf(item.fromId).equals(BaseActivity.getUserName(BaseActivity.userJid))) {
                                holder.msgSpeech.setImageResource(R.drawable.voice_chat_right_anim);
                            } else {
                                holder.msgSpeech.setImageResource(R.drawable.voice_chat_left_anim);
                            }
                            // The animated drawable is chosen by side, then read back from the
                            // ImageView so that the shared field holds the instance that is
                            // actually running.
                            drawable = (AnimationDrawable) holder.msgSpeech.getDrawable();
                            drawable.start();
                            lastPlayingView = holder.msgSpeech;
                        } else {
                            // The Handler is created inside the click callback, which runs on the
                            // main thread, so handleMessage also runs there and may touch views. A
                            // what of 1 carries the downloaded file path in obj; any other code is
                            // ignored.
                            CollectionHelper.getInstance().getYmUploadDao().downloadAuido(context, msg, new Handler() {
                                public void handleMessage(android.os.Message msg) {
                                    switch (msg.what) {
                                        case 1:
                                            String file = (String) msg.obj;

                                            context.stopPlayer();
                                            context.soundPlayer(file, holder.msgSpeech);
                                            if (lastPlayingView != null) {
                                                onVoicePlayEnd(lastPlayingView);
                                            }
                                            if (String.valueOf(item.fromId).equals(BaseActivity.getUserName(BaseActivity.userJid))) {
                                                holder.msgSpeech.setImageResource(R.drawable.voice_chat_right_anim);
                                            } else {
                                                holder.msgSpeech.setImageResource(R.drawable.voice_chat_left_anim);
                                            }
                                            drawable = (AnimationDrawable) holder.msgSpeech.getDrawable();
                                            drawable.start();
                                            lastPlayingView = holder.msgSpeech;

                                            break;

                                        default:
                                            break;
                                    }
                                }
                            });
                        }
                    }
                });

            } else if (item.msgType == VIDEO) {
                // There are three cases. A cache record whose file still exists shows a thumbnail
                // at once. A record whose file is gone is deleted and the video downloaded again.
                // No record means a plain download. Both download paths show the progress bar
                // until the handler reports what 1.
                if (ResCacheDb.getInstance(context).isExists(item.resLink)) {
                    File file = new File(ResCacheDb.getInstance(context).getFilePath(item.resLink));
                    if (file.exists()) {
                        holder.videoPlay.setVisibility(View.VISIBLE);
                        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
                        metadataRetriever.setDataSource(file.getAbsolutePath());
                        // getFrameAtTime takes microseconds, so 1000L asks for the frame nearest
                        // one millisecond in, which serves as the thumbnail.
                        holder.videoPlay.setImageBitmap(metadataRetriever.getFrameAtTime(1000L));

                        holder.videoPlayBtn.setVisibility(View.VISIBLE);

                        holder.videoPlayBtn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                // The path is read from ResCacheDb when the button is tapped, not
                                // captured during binding.
                                showLocalVideo(ResCacheDb.getInstance(context).getFilePath(item.resLink));
                            }
                        });

                    } else {
                        // Removing the stale record keeps the isExists check above from pointing
                        // at a missing file the next time this row is bound.
                        ResCacheDb.getInstance(context).delete(item.resLink);
                        holder.progressbar.setVisibility(View.VISIBLE);
                        CollectionHelper.getInstance().getYmUploadDao().downloadVideo(context, item.resLink, new Handler() {
                            public void handleMessage(android.os.Message msg) {
                                // obj carries the downloaded file's path, and the thumbnail is
                                // read from it. The play button still looks the path up in
                                // ResCacheDb by resLink when tapped.
                                if (msg.what == 1) {
                                    holder.progressbar.setVisibility(View.GONE);
                                    holder.videoPlay.setVisibility(View.VISIBLE);
                                    MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
                                    metadataRetriever.setDataSource((String) msg.obj);
                                    holder.videoPlay.setImageBitmap(metadataRetriever.getFrameAtTime(1000L));

                                    holder.videoPlayBtn.setVisibility(View.VISIBLE);

                                    holder.videoPlayBtn.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View arg0) {
                                            showLocalVideo(ResCacheDb.getInstance(context).getFilePath(item.resLink));
                                        }
                                    });
                                }
                            };
                        });
                    }
                } else {
                    // With no cache record the video is fetched first, and the row shows only the
                    // progress bar until the handler fires.
                    holder.progressbar.setVisibility(View.VISIBLE);
                    CollectionHelper.getInstance().getYmUploadDao().downloadVideo(context, item.resLink, new Handler() {
                        public void handleMessage(android.os.Message msg) {
                            if (msg.what == 1) {
                                holder.progressbar.setVisibility(View.GONE);
                                holder.videoPlay.setVisibility(View.VISIBLE);
                                MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
                                metadataRetriever.setDataSource((String) msg.obj);
                                holder.videoPlay.setImageBitmap(metadataRetriever.getFrameAtTime(1000L));

                                holder.videoPlayBtn.setVisibility(View.VISIBLE);

                                holder.videoPlayBtn.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View arg0) {
                                        showLocalVideo(ResCacheDb.getInstance(context).getFilePath(item.resLink));
                                    }
                                });
                            }
                        };
                    });
                }
            } else if (item.msgType == LOCATION) {
                try {
                    // The stanza is a JSON object. optDouble returns NaN for a missing coordinate,
                    // and optString returns an empty string for a missing address.
                    final JSONObject object = new JSONObject(item.stanza);
                    final double latitude = object.optDouble("latitude");
                    final double longitude = object.optDouble("longitude");
                    final String locationAddress = object.optString("locationAddress");
                    holder.msgLocation.setText(locationAddress);
                    // Tapping the bubble opens BaiduMapActivity in mode 0 with the parsed
                    // coordinates and address.
                    holder.layout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            Intent intent = new Intent(context, BaiduMapActivity.class);
                            intent.putExtra("mode", 0);
                            intent.putExtra("latitude", latitude);
                            intent.putExtra("longitude", longitude);
                            intent.putExtra("locationAddress", locationAddress);
                            context.startActivity(intent);
                        }
                    });

                } catch (JSONException e) {
                    // If the stanza is not valid JSON, the row keeps the layout's default text and
                    // gets no click handler.
                    e.printStackTrace();
                }
            } else if (item.msgType == NEWS) {
                try {
                    // News stanzas are JSON objects with title, image, content, link, hasChild and
                    // child keys; missing string keys read as empty strings.
                    final JSONObject stanzaJson = new JSONObject(item.stanza);
                    holder.newsTitle.setText(stanzaJson.optString("title"));

                    YiMiApplication.bitmapUtils.display(holder.newsImage,
                            stanzaJson.optString("image"),
                            new BitmapLoadCallBack<View>() {
                                @Override
                                public void onLoadCompleted(View container, String uri,
                                                            Bitmap bitmap, BitmapDisplayConfig config,
                                                            BitmapLoadFrom from) {
                                    // The image is set to W - 20 wide, and its height is scaled to
                                    // keep the bitmap's aspect ratio. With W = 1080, an 800 by 400
                                    // bitmap becomes 1060 by 530.
                                    ViewGroup.LayoutParams para = holder.newsImage.getLayoutParams();
                                    para.height = (int) ((BaseActivity.W - 20) * (Double.valueOf(bitmap.getHeight()) / Double.valueOf(bitmap.getWidth())));
                                    para.width = BaseActivity.W - 20;
                                    holder.newsImage.setLayoutParams(para); // 设置控件宽高
                                    holder.newsImage.setImageBitmap(bitmap);
                                }

                                @Override
                                public void onLoadFailed(View container, String uri, Drawable drawable) {

                                }
                            });

                    holder.newsContent.setText(stanzaJson.optString("content"));

                    // Both the no-child area and the child list are hidden first; then exactly one
                    // of them is shown, depending on hasChild.
                    holder.noChildRelative.setVisibility(View.GONE);
                    holder.childList.setVisibility(View.GONE);

                    // Tapping the header opens the news link in WebActivity under the title 系统消息.
                    holder.topLinear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, WebActivity.class);
                            intent.putExtra("webTitle", "系统消息");
                            intent.putExtra("webUrl", stanzaJson.optString("link"));
                            context.startActivity(intent);
                        }
                    });

                    // optInt yields 0 when hasChild is absent or not numeric, so such stanzas take
                    // the no-child path.
                    if (stanzaJson.optInt("hasChild") == 0) {
                        holder.noChildRelative.setVisibility(View.VISIBLE);

                        holder.noChildRelative.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, WebActivity.class);
                                intent.putExtra("webTitle", "系统消息");
                                intent.putExtra("webUrl", stanzaJson.optString("link"));
                                context.startActivity(intent);
                            }
                        });
                    } else {
                        holder.childList.setVisibility(View.VISIBLE);
                        final List<SystemNews> systemNews = new ArrayList<SystemNews>();
                        // child is read as a string and parsed again as a JSONArray. If the key is
                        // missing, the empty string makes JSONArray throw, and the catch below
                        // ends binding with the list already made visible but no adapter set.
                        final String child = stanzaJson.optString("child");
                        JSONArray childArray = new JSONArray(child);
                        for (int i = 0; i < childArray.length(); i++) {
                            SystemNews one = new SystemNews();
                            JSONObject oneJson = childArray.getJSONObject(i);
                            one.initFromJson(oneJson);
                            systemNews.add(one);
                        }

                        // A new SystemNewsAdapter is built on every bind, and item clicks read the
                        // link back from that adapter by position.
                        final SystemNewsAdapter adapter = new SystemNewsAdapter(context);
                        holder.childList.setAdapter(adapter);
                        adapter.setListData(systemNews);

                        holder.childList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = new Intent(context, WebActivity.class);
                                intent.putExtra("webTitle", "系统消息");
                                intent.putExtra("webUrl", adapter.getItem(position).link);
                                context.startActivity(intent);
                            }
                        });
                    }
                } catch (JSONException e) {
                    // Any JSON error stops the rest of the news binding; views already filled keep
                    // their values.
                    e.printStackTrace();
                }
            }

        }
        return convertView;
    }

    /**
     * Starts VideoActivity with the local file path under "videoPath". Callers in getView pass
     * paths taken from ResCacheDb.
     */
    private void showLocalVideo(String localPath) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("videoPath", localPath);
        context.startActivity(intent);
    }

    /**
     * Holds the view lookups for one row. Which fields are set depends on the message type, and
     * the rest stay null; a new one is made for each getView call and is not stored on the view.
     */
    private class Holder {

        public RelativeLayout layout, contentLayout;

        public ImageView logo, msgSpeech, videoPlay;
        public ImageView msgImage;
        public EmojiTextView msgText;
        public TextView resTime;
        public TextView msgLocation;
        public TextView chatDate;
        public ProgressBar progressbar;
        public ImageButton videoPlayBtn;

        public ImageView newsImage;
        public TextView newsTitle;
        public TextView newsContent;
        public LinearLayout topLinear;
        public RelativeLayout noChildRelative;
        public MyListView childList;
    }

    public String doGetUrl(List<String> list, String text) {
        // 带参数的URL或其它也可用这个方式
        String regex = "(http(s)?://)?[-a-zA-Z0-9@:%_\\+.~#?&//=]{2,256}\\.[a-z]{2,4}\\b(\\/[-a-zA-Z0-9@:%_\\+.~#?&//=]*)?";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(text);
        if (m.find()) {
            // split discards trailing empty strings, so a text that is exactly the URL yields zero
            // parts and reaches the else branch, which adds only the URL.
            String[] parts = text.split(Pattern.quote(m.group()));
            if (parts != null && parts.length > 0) {
                if (parts.length == 1) {
                    // URL位于文本末尾
                    list.add(parts[0]);
                    list.add(m.group());
                    text = "";
                } else {
                    list.add(parts[0]);
                    list.add(m.group());
                    // parts[0] is the prefix, so removing its first occurrence and then the URL's
                    // first occurrence leaves exactly the tail. When the URL starts the text,
                    // parts[0] is "" and replacing the empty pattern changes nothing.
                    text = text.replaceFirst(Pattern.quote(parts[0]), "");
                    text = text.replaceFirst(Pattern.quote(m.group()), "");
                }
            } else {
                list.add(m.group());
                text = "";
            }
        }
        return text;
    }


    /**
     * A link span that opens WebActivity, passing its URL under "shopUrl" and the title 网页 under
     * "title".
     */
    public class ShuoMClickableSpan extends ClickableSpan {
        private Context context;
        private String url;

        public ShuoMClickableSpan(Context context, String url) {
            this.context = context;
            this.url = url;
        }

        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("shopUrl", url);
            intent.putExtra("title", "网页");
            context.startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super.updateDrawState is not called, so the link gets the blue_008cef colour but
            // none of ClickableSpan's default styling, such as the underline.
            ds.setColor(context.getResources().getColor(R.color.blue_008cef));

        }

    }

    // 将文本中的URL显示为可点击的链接
    public void formatURL(TextView tv, String text) {
        // Builds the displayed text as a list of alternating plain segments and URLs. Each
        // doGetUrl call peels off one prefix and one URL, and once the remainder holds no URL it
        // is added as the final segment. Text with no URL at all is simply set on the view.
        List<String> s = new ArrayList<String>();
        if (isContainURL(text)) {
            // The loop ends only once the remainder no longer contains a URL; each doGetUrl pass
            // consumes one match from the front of the text.
            while (true) {
                if (isContainURL(text)) {
                    text = doGetUrl(s, text);
                    if (!isContainURL(text)) {
                        s.add(text);
                        break;
                    }
                }
            }
        } else {
            tv.setText(text);
        }

        // Segments are appended in order, and each URL is wrapped in a ShuoMClickableSpan covering
        // the whole segment. Appending adds to whatever the TextView already holds; getView always
        // passes a freshly inflated view.
        for (String string : s) {
            // A segment is treated as a link by the same regex test, so a plain segment is one
            // with no match at all.
            if (isContainURL(string)) {
                SpannableString spannableString = new SpannableString(string);
                ShuoMClickableSpan linkSpan = new ShuoMClickableSpan(context, string);
                spannableString.setSpan(linkSpan, 0, string.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tv.append(spannableString);
            } else {
                tv.append(string);
            }
        }
    }

    // 判断字符串中是否包含URL
    public static boolean isContainURL(String matchstr) {
        // 带参数的URL或其它也可用这个方式
        String regex = "(http(s)?://)?[-a-zA-Z0-9@:%_\\+.~#?&//=]{2,256}\\.[a-z]{2,4}\\b(\\/[-a-zA-Z0-9@:%_\\+.~#?&//=]*)?";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(matchstr);

        // find() searches anywhere in the string, so a URL embedded in other text counts.
        if (m.find()) {
            return true;
        }
        return false;
    }

    /**
     * Stops the shared animation and puts the idle icon back on v, choosing the right or left icon
     * by comparing the tagged message's sender with the current user. v must be an ImageView
     * tagged with its ChatMsg, as the voice rows in getView set up. If no animation has been
     * started, nothing happens.
     */
    public void onVoicePlayEnd(View v) {
        if (drawable != null) {
            drawable.stop();

            ChatMsg chatMsg = (ChatMsg) v.getTag();
            if (String.valueOf(chatMsg.fromId).equals(BaseActivity.getUserName(BaseActivity.userJid))) {
                ((ImageView) v).setImageResource(R.drawable.icon_voice_right_3);
            } else {
                ((ImageView) v).setImageResource(R.drawable.icon_voice_left_3);
            }
        }
    }

    /**
     * Keeps the caller's list by reference and does not call notifyDataSetChanged, so the ListView
     * updates only when the caller triggers a refresh.
     */
    public void setListData(List<ChatMsg> listData) {
        this.listData = listData;
    }

    public List<ChatMsg> getListData() {
        return listData;
    }

    @Override
    public int getCount() {
        return listData == null ? 0 : listData.size();
    }

    /**
     * Indexes listData directly, so position must lie between 0 and getCount() - 1 and listData
     * must already be set.
     */
    @Override
    public ChatMsg getItem(int location) {
        return listData.get(location);
    }

    /**
     * Every row reports id 0; this adapter does not use row ids for anything.
     */
    @Override
    public long getItemId(int arg0) {
        return 0;
    }

}
