/*
 * Binds a list of comment beans to rows of a ListView, filling in the user name, time and avatar,
 * then text, a picture or a voice clip depending on each bean's comment style. Avatars load
 * through SyncImageLoader, whose callback finds the row again by the bean stored as the row's tag.
 * Voice clips all share one MediaPlayer and follow a small state machine in voicePlayStatus (0
 * idle, 1 playing, 2 paused). A tap starts ListTask, which downloads the clip off the main thread
 * with getMusic and then calls playMusic. playMusic pauses the app's main stream before the clip
 * plays, and resumeMainStream restarts it when the clip pauses, ends or fails.
 */
package com.welmemex.msmedia.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvitor.msmedia.MsmediaApplication;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.ShowPictrueDialog;
import com.welmemex.msmedia.bean.CommentBean;
import com.welmemex.msmedia.service.MediaPlayService;
import com.welmemex.msmedia.util.CollectionUtil;
import com.welmemex.msmedia.util.ExpressionUtil;
import com.welmemex.msmedia.util.GetParams;
import com.welmemex.msmedia.util.RomoteFileLoader;
import com.welmemex.msmedia.util.SyncImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentAdapter extends BaseAdapter {

    private static final String TAG = "CommentAdapter";

    ProgressDialog progressDialog;
    Activity activity;
    List<CommentBean> list;
    /**
     * Cache folder for downloaded voice clips; getMusic writes here and playMusic reads bare file
     * names back from here.
     */
    String path = Environment.getExternalStorageDirectory().getPath() + "/LinkerData/Cach/download";

    LayoutInflater inflater;

    private Context context;
    private ListView listView;

    SyncImageLoader syncImageLoader;
    /**
     * One intent object reused for every broadcast; each send overwrites its "broadcast_key" extra
     * with a fresh map.
     */
    private Intent broadCastIntent = new Intent("broadcast.originator.livepage");
    /**
     * Position of the row whose clip is loaded in the player, or -1 when none is; compared with
     * the tapped row to tell pause or resume from switching clips.
     */
    private int currentVoicePosition = -1;
    /**
     * 0 means idle, 1 playing or preparing, 2 paused; starts at 0 and is read both by row click
     * handlers and by the player callbacks.
     */
    private int voicePlayStatus;
    private int lastVoicePosition = -1;

    /**
     * One player serves every row, so starting a clip in one row replaces whatever another row was
     * playing.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Edge length in pixels of the play or pause icon drawn at the right of a voice row.
     */
    private int iconSize;

    /**
     * Only key 0 is used: it holds the TextView of the clip most recently handed to playMusic, so
     * its icon can be reset when another clip takes over.
     */
    private Map<Integer, TextView> viewHolderMap = new HashMap<Integer, TextView>();

    /**
     * The list is kept, not copied, so changes to it show after notifyDataSetChanged; the ListView
     * is needed to find rows again when an avatar arrives.
     */
    public CommentAdapter(Context context, List<CommentBean> list,
            ListView listView) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.list = list;
        this.listView = listView;
        syncImageLoader = new SyncImageLoader();
        // Scales 24 density-independent units to pixels; at a density of 2.0 this gives 48, and
        // the cast drops any fraction.
        iconSize = (int) (24 * (new GetParams()).getDeviceDisplayDensity(context));
        mediaPlayer = new MediaPlayer();
    }

    @Override
    public int getCount() {
        // Both branches yield list.size(), so an empty list gives 0 rows.
        return list.size() == 0 ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds or reuses a row and fills it from the bean at position; every visibility and listener
     * is set again on each call because a recycled row still carries the last item's state.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        Log.i(TAG, "getView   --------------+++");
        final int pos = position;

        // A new row gets its child views looked up once and cached in a ViewHolder; a recycled row
        // reads that holder back.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.commentitem, null);

            holder.username = (TextView) convertView
                    .findViewById(R.id.username);
            holder.usericon = (ImageView) convertView
                    .findViewById(R.id.usericon);
            holder.commentTtxt = (TextView) convertView
                    .findViewById(R.id.commentTtxt);
            holder.commentRecordtxt = (TextView) convertView
                    .findViewById(R.id.commentRecordtxt);
            holder.commentPicimg = (ImageView) convertView
                    .findViewById(R.id.commentPicimg);
            holder.commenttimetxt = (TextView) convertView
                    .findViewById(R.id.commenttimetxt);

            // The holder is stored under a keyed tag so the plain tag stays free for the bean that
            // the avatar callback searches for.
            convertView.setTag(R.layout.commentitem, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.layout.commentitem);
        }

        if (list.size() >= position + 1) {
            Log.i(TAG, "------------------------------position-----------   = "
                    + position);
            // The plain tag now holds this row's bean, so findViewWithTag in imageLoadListener
            // only finds a row that still shows the same bean after recycling.
            convertView.setTag(list.get(position));
        }
        if (position < list.size()) {
            final CommentBean item = list.get(position);
            String url = item.getR_headpic();
            String pic_url = item.getPic_url();// 图片评论

            String music_url = item.getMusic_url();
            Log.i(TAG, "position = " + position + "        user_photo:" + url);
            Drawable userphoto = context.getResources().getDrawable(
                    R.drawable.novellisten_user_icon);

            // The default avatar is shown first so a recycled row never shows the previous user's
            // picture while the real one loads.
            holder.usericon.setBackgroundDrawable(userphoto);

            Log.i(TAG, " 默认 -----------头像");

            holder.usericon.setTag(item);
            // The position goes along as the callback key; the listener turns it back into a bean
            // to find the row.
            syncImageLoader.loadImage(position, url, imageLoadListener, item.getR_uid());
            // Matches emoticon codes "[f0" plus two digits or "[f10" plus a digit from 0 to 7;
            // "[f012]" and "[f107]" match, "[f108]" does not.
            final String zhengze = "\\[f0[0-9]{2}\\]|\\[f10[0-7]\\]";

            holder.username.setText(item.getR_name() + "");
            holder.commenttimetxt.setText(item.getR_time());
            Log.i(TAG, "comment-type:" + position + "    "
                    + item.getCommentstyle());
            // Style -1 shows a failure text, 0 text, 1 a picture, 2 a voice clip; any other value
            // leaves the three content views as the recycled row had them.
            switch (item.getCommentstyle()) {
            case -1:
                holder.commentTtxt.setVisibility(View.VISIBLE);
                holder.commentPicimg.setVisibility(View.GONE);
                holder.commentRecordtxt.setVisibility(View.GONE);
                holder.commentTtxt.setText("信息获取失败!");
                break;
            case 0:// 文字
                holder.commentTtxt.setVisibility(View.VISIBLE);
                holder.commentPicimg.setVisibility(View.GONE);
                holder.commentRecordtxt.setVisibility(View.GONE);
                /** 得到解析内容 */
                try {
                    // Replaces matched emoticon codes in the text with images; any of the three
                    // caught exceptions shows a load-failure message instead of the content.
                    SpannableString spannableString = ExpressionUtil
                            .getExpressionString(context, item.getR_con(),
                                    zhengze);
                    holder.commentTtxt.setText(spannableString);
                } catch (NumberFormatException e) {
                    holder.commentTtxt.setText("内容加载失败！");
                    Log.e(TAG, "exception", e);
                } catch (SecurityException e) {
                    holder.commentTtxt.setText("内容加载失败！");
                    Log.e(TAG, "exception", e);
                } catch (IllegalArgumentException e) {
                    holder.commentTtxt.setText("内容加载失败！");
                    Log.e(TAG, "exception", e);
                }
                break;
            case 1:// 图片
                holder.commentTtxt.setVisibility(View.GONE);
                holder.commentPicimg.setVisibility(View.VISIBLE);
                holder.commentRecordtxt.setVisibility(View.GONE);

                Bitmap bitmap;
                String bitmapPath;
                String picPath = item.getPicPath();
                // 优先定义本地的评论图片 如果没有找到则去服务器下载
                if (CollectionUtil.isNotEmptyString(picPath)) {
                    bitmapPath = picPath;
                } else {
                    bitmapPath = pic_url;
                }
                if (CollectionUtil.isNotEmptyString(picPath)) {
                    bitmap = BitmapFactory.decodeFile(picPath);
                } else {
                    bitmap = RomoteFileLoader.returnBitMap2(pic_url);
                }
                // On success the bitmap is shown and also kept as the view's tag; a null bitmap
                // leaves a placeholder image and no new click listener.
                if (bitmap != null) {
                    holder.commentPicimg.setImageBitmap(bitmap);
                    holder.commentPicimg.setTag(bitmap);
                    final String s = bitmapPath;

                    // 点击查看大图
                    holder.commentPicimg.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Opens the picture viewer with the same path or URL the thumbnail
                            // came from.
                            if (s != null) {
                                Intent intent = new Intent(context,
                                        ShowPictrueDialog.class);
                                intent.putExtra("bitmap_path", s);
                                context.startActivity(intent);
                                Log.i(TAG,
                                        " context.sendBroadcast(intent); ");
                            }
                        }
                    });
                    // Both branches end in break, so a picture row never falls through into the
                    // voice case.
                    break;
                } else {
                    holder.commentPicimg
                            .setImageResource(R.drawable.novellisten_image);

                    break;
                }
            case 2:// 音频
                holder.commentTtxt.setVisibility(View.GONE);
                holder.commentPicimg.setVisibility(View.GONE);
                holder.commentRecordtxt.setVisibility(View.VISIBLE);
                // Without a clip URL the row shows an error text and gets no new click handler.
                if (CollectionUtil.isNotEmptyString(music_url)) {
                    final ViewHolder holder1 = holder;
                    holder.commentRecordtxt
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        Intent intent;
                                        Drawable d;

                                        HashMap<String, Object> contents = new HashMap<String, Object>();
                                        // The step taken depends on the shared status and on
                                        // whether the tapped row is the one currently loaded; for
                                        // example, with status 1 and the same row the tap pauses,
                                        // with status 1 and another row it loads the new clip.
                                        switch (voicePlayStatus) {
                                        case 0: {// 播放
                                            // Idle: the clip downloads in the background and
                                            // playMusic runs when it finishes; the play icon and
                                            // current position are set right away.
                                            ListTask listTask = new ListTask(
                                                    holder1.commentRecordtxt);
                                            listTask.execute(music_url);
                                            d = context
                                                    .getResources()
                                                    .getDrawable(
                                                            R.drawable.novellisten_play_voice);
                                            d.setBounds(0, 0, iconSize,
                                                    iconSize);
                                            holder1.commentRecordtxt
                                                    .setCompoundDrawables(null,
                                                            null, d, null);
                                            currentVoicePosition = pos;
                                            break;
                                        }
                                        case 1:
                                            // Same row while playing: the clip pauses, the main
                                            // stream resumes and the status becomes 2.
                                            if (currentVoicePosition == pos) {// 暂停
                                                d = context
                                                        .getResources()
                                                        .getDrawable(
                                                                R.drawable.novellisten_pause_voice);
                                                d.setBounds(0, 0, iconSize,
                                                        iconSize);
                                                holder1.commentRecordtxt
                                                        .setCompoundDrawables(
                                                                null, null, d,
                                                                null);
                                                mediaPlayer.pause();
                                                resumeMainStream();
                                                voicePlayStatus = 2;
                                            } else {
                                                // 重置mediaplayer到此次评论语音url
                                                currentVoicePosition = pos;
                                                // Another row while playing: the old clip pauses and
                                                // the new one loads; playMusic later resets the
                                                // player and moves the play icon.
                                                mediaPlayer.pause();
                                                ListTask listTask = new ListTask(
                                                        holder1.commentRecordtxt);
                                                listTask.execute(music_url);
                                            }
                                            break;
                                        case 2:
                                            // Same row while paused: the main stream is paused
                                            // again the same way playMusic does it, then the clip
                                            // resumes from where it stopped.
                                            if (currentVoicePosition == pos) {
                                                // 继续
                                                d = context
                                                        .getResources()
                                                        .getDrawable(
                                                                R.drawable.novellisten_play_voice);
                                                d.setBounds(0, 0, iconSize,
                                                        iconSize);
                                                holder1.commentRecordtxt
                                                        .setCompoundDrawables(
                                                                null, null, d,
                                                                null);
                                                switch (RuntimeVariable.currentPlayType) {
                                                case LIVE:
                                                    if (RuntimeVariable.play_status == 1) {
                                                        contents.put(
                                                                "play_states",
                                                                27);
                                                        broadCastIntent.putExtra(
                                                                "broadcast_key",
                                                                contents);
                                                        context.sendBroadcast(broadCastIntent);
                                                    }
                                                    break;
                                                case REPLAY:
                                                case ON_DEMAND:
                                                    if (RuntimeVariable.play_status == 1) {
                                                        intent = new Intent();
                                                        intent.setClass(
                                                                context,
                                                                MediaPlayService.class);
                                                        intent.putExtra("play",
                                                                "shut");
                                                        intent.putExtra(
                                                                "url",
                                                                RuntimeVariable.LIVE_PLAY_URL);
                                                        context.startService(intent);
                                                    }
                                                    break;
                                                }
                                                mediaPlayer.start();
                                                voicePlayStatus = 1;
                                            } else {
                                                // 重置mediaPlayer到此次评论语音地址
                                                TextView lastTxt = (TextView) viewHolderMap
                                                        .get(0)
                                                        .findViewById(
                                                                R.id.commentRecordtxt);
                                                // Another row while paused: the last registered clip
                                                // row gets its pause icon back before the new clip
                                                // loads.
                                                d = context
                                                        .getResources()
                                                        .getDrawable(
                                                                R.drawable.novellisten_pause_voice);
                                                d.setBounds(0, 0, iconSize,
                                                        iconSize);
                                                lastTxt.setCompoundDrawables(
                                                        null, null, d, null);
                                                currentVoicePosition = pos;
                                                ListTask listTask = new ListTask(
                                                        holder1.commentRecordtxt);
                                                listTask.execute(music_url);
                                            }
                                            break;
                                        default:
                                            break;
                                        }

                                    } catch (Exception e) {
                                        // Any failure in the handler returns to idle with no clip
                                        // loaded, so the next tap starts a fresh download.
                                        Log.w(TAG, e);
                                        voicePlayStatus = 0;
                                        currentVoicePosition = -1;
                                    }
                                }
                            });
                    // The clip length text is shown whether or not it has been played.
                    holder.commentRecordtxt.setText(item.getMusicTime());
                } else {
                    holder.commentRecordtxt.setText("无法获取音频地址!");
                }
                break;
            }

        }
        return convertView;
    }

    /**
     * 下载评论语音到本地缓存目录，返回文件名
     */
    private String getMusic(String url) {
        InputStream istream = null;
        OutputStream output = null;
        File file = null;

        try {
            int lenght;
            // The cache name is everything after the last slash; "x/y/clip.amr" becomes
            // "clip.amr", so two URLs ending in the same name share one file.
            int lastIndexOf = url.lastIndexOf("/");
            String filename = url.substring(lastIndexOf + 1);
            file = new File(path, filename);

            File parent = file.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }

            // A missing file is created empty; an existing non-empty file returns null, and
            // doInBackground then falls back to the URL itself, so that case plays by URL rather
            // than from the cache.
            if (!file.exists()) {
                file.createNewFile();
            } else if (file.length() != 0) {
                return null;
            }
            URL url2 = new URL(url);
            HttpURLConnection openConnection = (HttpURLConnection) url2
                    .openConnection();
            openConnection.setConnectTimeout(5000);
            // Any status other than 200 leaves istream null, so nothing is copied but the file
            // name is still returned.
            if (openConnection.getResponseCode() == 200) {
                istream = openConnection.getInputStream();
            }

            // Opening the stream empties the file, which is why an earlier failed download leaves
            // a zero-length file that gets retried next time.
            output = new FileOutputStream(file);
            byte[] buffer = new byte[1024 * 4];

            if (output != null && istream != null) {
                while ((lenght = istream.read(buffer)) > 0) {
                    output.write(buffer, 0, lenght);
                }
                output.flush();
            }
            // Returns only the name; playMusic adds the cache folder back in front of it.
            return file.getName();
        } catch (Exception e) {
            Log.e(TAG, "exception", e);
            return null;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    Log.e(TAG, "exception", e);
                }
            }
            if (istream != null) {
                try {
                    istream.close();
                } catch (IOException e) {
                    Log.e(TAG, "exception", e);
                }
            }
        }
    }

    /**
     * Runs from onPostExecute, on the main thread. The source is prepared asynchronously and the
     * clip starts once it is ready.
     */
    private void playMusic(String fileName, TextView tv) {
        Intent intent;

        // Before the clip plays, a LIVE stream that is playing gets play_states 27 by broadcast,
        // and a REPLAY or ON_DEMAND stream gets "shut" through MediaPlayService.
        switch (RuntimeVariable.currentPlayType) {
        case LIVE:
            if (RuntimeVariable.play_status == 1) {
                HashMap<String, Object> contents = new HashMap<String, Object>();
                contents.put("play_states", 27);
                broadCastIntent.putExtra("broadcast_key", contents);
                this.context.sendBroadcast(broadCastIntent);
            }
            break;
        case REPLAY:
        case ON_DEMAND:
            if (RuntimeVariable.play_status == 1) {
                intent = new Intent();
                intent.setClass(context, MediaPlayService.class);
                intent.putExtra("play", "shut");
                intent.putExtra("url", RuntimeVariable.LIVE_PLAY_URL);
                context.startService(intent);
            }
            break;
        }

        try {
            // The player is reset first so a clip already loaded, playing or paused can be
            // replaced by the new source.
            mediaPlayer.reset();
            String s;
            // A value containing "http" is the URL passed back by doInBackground; any other value
            // is a file name in the cache folder.
            if (fileName.contains("http")) {
                s = fileName;
            } else {
                s = path + "/" + fileName;
            }

            mediaPlayer.setDataSource(s);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    // The clip starts only if the status is still 1 when preparation ends; a pause
                    // or error that reset the status meanwhile keeps it silent.
                    if (voicePlayStatus == 1) {
                        mp.start();
                    }
                }
            });
            // Preparation runs asynchronously, so the code below runs before the clip is ready;
            // the status is set to 1 afterwards, still before any onPrepared callback can run.
            mediaPlayer.prepareAsync();
            Drawable d = context.getResources().getDrawable(
                    R.drawable.novellisten_play_voice);
            d.setBounds(0, 0, iconSize, iconSize);
            tv.setCompoundDrawables(null, null, d, null);
            // The row that played the previous clip gets its pause icon back before this row takes
            // its place under key 0.
            TextView oldView = viewHolderMap.get(0);
            if (oldView != null) {
                d = context.getResources().getDrawable(
                        R.drawable.novellisten_pause_voice);
                d.setBounds(0, 0, iconSize, iconSize);
                oldView.setCompoundDrawables(null, null, d, null);
            }
            // This row now becomes the one the paused-state handler resets when another clip is
            // chosen.
            viewHolderMap.put(0, tv);
            voicePlayStatus = 1;

            mediaPlayer
                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // On completion the main stream resumes, the player is reset for the
                            // next clip, and this row's icon returns to the pause image.
                            resumeMainStream();
                            mediaPlayer.reset();
                            voicePlayStatus = 0;
                            Drawable d = MsmediaApplication.context.getResources()
                                    .getDrawable(
                                            R.drawable.novellisten_pause_voice);
                            d.setBounds(0, 0, iconSize, iconSize);
                            tv.setCompoundDrawables(null, null, d, null);
                        }

                    });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Same cleanup as on completion; returning false makes MediaPlayer also call
                    // the completion listener after an error.
                    resumeMainStream();
                    mediaPlayer.reset();
                    voicePlayStatus = 0;
                    Drawable d = MsmediaApplication.context.getResources()
                            .getDrawable(
                                    R.drawable.novellisten_pause_voice);
                    d.setBounds(0, 0, iconSize, iconSize);
                    tv.setCompoundDrawables(null, null, d, null);
                    return false;
                }
            });
        } catch (Exception e) {
            // A failure while setting the source or preparing restarts the main stream and leaves
            // the adapter idle.
            Log.e(TAG, "exception", e);
            resumeMainStream();
            voicePlayStatus = 0;
        }
    }

    /**
     * Resumes the main stream that playMusic paused: play_states 20 for LIVE, "playing" to the
     * service for REPLAY and ON_DEMAND. Nothing is sent while play_status is 0.
     */
    private void resumeMainStream() {
        switch (RuntimeVariable.currentPlayType) {
        case LIVE:
            // Any nonzero play_status counts as the stream having been active, so a stopped stream
            // is not started by accident.
            if (RuntimeVariable.play_status != 0) {
                HashMap<String, Object> contents = new HashMap<String, Object>();
                contents.put("play_states", 20);
                contents.put("url", RuntimeVariable.LIVE_PLAY_URL);
                broadCastIntent.putExtra("broadcast_key", contents);
                context.sendBroadcast(broadCastIntent);
            }
            break;
        case REPLAY:
        case ON_DEMAND:
            if (RuntimeVariable.play_status != 0) {
                Intent intent = new Intent();
                intent.setClass(context, MediaPlayService.class);
                intent.putExtra("play", "playing");
                intent.putExtra("url", RuntimeVariable.LIVE_PLAY_URL);
                context.startService(intent);
            }
            break;
        }
    }

    public void stopMedia() {
        // After release the shared player can't be used again, so voice taps after this call land
        // in the click handler's catch block.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                Log.e(TAG, "exception", e);
            }
        }
    }

    /**
     * Carries one clip URL: doInBackground downloads it on a worker thread, and onPostExecute
     * plays it on the main thread with the row's TextView.
     */
    class ListTask extends AsyncTask<String, Void, String> {
        private TextView tv;

        public ListTask(TextView tv) {
            this.tv = tv;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // An empty result leaves the player and icons untouched.
            if (CollectionUtil.isNotEmptyString(result)) {
                playMusic(result, tv);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected String doInBackground(String... urlString) {
            String fileName;
            fileName = getMusic(urlString[0]);
            // With no cached name returned, the original URL is passed on so playMusic streams it
            // directly.
            if (!CollectionUtil.isNotEmptyString(fileName)) {
                fileName = urlString[0];
            }
            return fileName;
        }
    }

    /**
     * Callbacks from SyncImageLoader keyed by row position; they update a row only if it is still
     * on screen and still tagged with that bean.
     */
    SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {

        @Override
        public void onImageLoad(Integer t, Drawable drawable) {
            // A position beyond the current list, such as after items were removed, gives a null
            // bean, and a null tag matches no row.
            CommentBean model = t < list.size() ? (CommentBean) getItem(t) : null;
            View view = listView.findViewWithTag(model);
            if (view != null) {
                ImageView iv = (ImageView) view.findViewById(R.id.usericon);
                iv.setBackgroundDrawable(drawable);
            }
        }

        @Override
        public void onError(Integer t) {
            CommentBean model = t < list.size() ? (CommentBean) getItem(t) : null;
            View view = listView.findViewWithTag(model);
            if (view != null) {
                ImageView iv = (ImageView) view.findViewById(R.id.usericon);
                iv.setBackgroundResource(R.drawable.novellisten_user_icon);
            }
        }
    };

    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups.
     */
    public class ViewHolder {
        public TextView username;
        public ImageView usericon;
        public TextView commentTtxt;
        public TextView commentRecordtxt;
        public ImageView commentPicimg;
        public TextView commenttimetxt;
    }

    @Override
    public void notifyDataSetChanged() {
        // Only defers to BaseAdapter, which asks the ListView to call getView again for the
        // visible rows.
        super.notifyDataSetChanged();
    }

    /**
     * The player is released, which also stops it, only while a clip is playing or preparing. Idle
     * or paused players are left as they are.
     */
    public void voiceBeforeOndestory() {
        // Status 2 and 0 skip the release, so a paused clip's player stays allocated until
        // stopMedia is called.
        switch (voicePlayStatus) {
        case 1:
            mediaPlayer.release();
            break;
        }
    }
}
