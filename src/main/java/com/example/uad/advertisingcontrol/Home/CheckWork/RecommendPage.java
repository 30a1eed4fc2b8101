/*
 * Fragment that shows one work handed over by newInstance. onCreateView reads the WorksModer back
 * from the arguments, fills in author, title, video, images, like text and comment count, and
 * wires clicks. Taps go through onClick to the author's profile, a like request, a comment dialog
 * or sharing. The like reply updates the same mWorksModer and redraws the like text, so that
 * object holds the page's state while the view lives. Of the public key constants, this class
 * reads none itself.
 */
package com.example.uad.advertisingcontrol.Home.CheckWork;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.example.tjh.othershareandlogin.ShareUtil;
import com.example.uad.advertisingcontrol.DateManager.ShareManager;
import com.example.uad.advertisingcontrol.Dialog.CommentDialog;
import com.example.uad.advertisingcontrol.Model.ResponseModer;
import com.example.uad.advertisingcontrol.Model.WorksModer;
import com.example.uad.advertisingcontrol.PublicActivity.ImageScaleImageActivity;
import com.example.uad.advertisingcontrol.R;
import com.example.uad.advertisingcontrol.UserData.UserDetails;
import com.example.uad.advertisingcontrol.Util.GlideImageLoader;
import com.example.uad.advertisingcontrol.Util.OkHttpRequest;
import com.example.uad.advertisingcontrol.Util.UrlDate;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 作品查看页（WorksDataActivity）里的一页：一个作品的作者、文字、视频、图片，以及点赞、评论、分享。
 * 这里也定义了打开 WorksDataActivity 时用的 extra 键。
 */
public class RecommendPage extends Fragment implements View.OnClickListener {
    /** 按分类加载：分类 id、作品 id（"0" 表示不指定）、是否视频（"1"/"0"），都是字符串 */
    public static final String CATEORYID = "CATEORYID";
    public static final String WORDSID = "WORDSID";
    public static final String HASVIDEO = "HASVIDEO";
    /** 直接传入作品：ArrayList<WorksModer>，以及从第几个开始看 */
    public static final String WORKSDATAS = "WORKSDATAS";
    public static final String CURRENTNUM = "CURRENTNUM";
    /**
     * Private argument key for the serialized work; only newInstance writes it and only
     * onCreateView reads it.
     */
    private static final String WORKSTAG = "WORKSTAG";

    /**
     * Restored from the arguments in each onCreateView, so a re-created fragment gets its work
     * back from the Bundle.
     */
    private WorksModer mWorksModer;
    private TextView mLikeText;

    /**
     * Use this instead of the constructor. The work goes into the arguments Bundle, which the
     * system keeps when it re-creates the fragment.
     */
    public static RecommendPage newInstance(WorksModer worksModer) {
        RecommendPage recommendPage = new RecommendPage();
        Bundle bundle = new Bundle();
        bundle.putSerializable(WORKSTAG, worksModer);
        recommendPage.setArguments(bundle);
        return recommendPage;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommend_page, container, false);
        // Requires the arguments set by newInstance; getArguments returns null for a fragment
        // built any other way.
        mWorksModer = (WorksModer) getArguments().getSerializable(WORKSTAG);

        GlideImageLoader.getInstance().loadHearPhoto(getContext(), mWorksModer.getHead_img(), (ImageView) view.findViewById(R.id.worksAuthorPhoto));
        TextView authorName = view.findViewById(R.id.worksAuthorName);
        authorName.setText("@" + mWorksModer.getAuthor());
        TextView titleText = view.findViewById(R.id.worksTitleText);
        titleText.setText(mWorksModer.getTitle());
        showVideo((VideoView) view.findViewById(R.id.worksVideoView));
        showImages((LinearLayout) view.findViewById(R.id.worksImageLayout));
        // mLikeText must be assigned before showLike, which writes into it; the like reply reuses
        // it later.
        mLikeText = view.findViewById(R.id.worksLikeText);
        showLike();
        TextView commentText = view.findViewById(R.id.worksCommentText);
        // The count is formatted once here; nothing in this class updates it after comments are
        // added through CommentDialog.
        commentText.setText(String.format(getString(R.string.worksCommentNum), mWorksModer.getCommentNum()));

        view.findViewById(R.id.worksAuthorLayout).setOnClickListener(this);
        mLikeText.setOnClickListener(this);
        commentText.setOnClickListener(this);
        view.findViewById(R.id.worksShareText).setOnClickListener(this);
        return view;
    }

    private void showVideo(VideoView videoView) {
        // A null or empty URL hides the player with GONE, so it takes no space. Otherwise the
        // video is only loaded, because start is not called in this class.
        if (mWorksModer.getVideo() == null || mWorksModer.getVideo().equals("")) {
            videoView.setVisibility(View.GONE);
            return;
        }
        videoView.setMediaController(new MediaController(getContext()));
        videoView.setVideoURI(Uri.parse(mWorksModer.getVideo()));
    }

    /** 每张图一个 ImageView，点击后从这张开始看大图 */
    private void showImages(LinearLayout imageLayout) {
        // An empty image list adds no views.
        for (int i = 0; i < mWorksModer.getImgs().size(); i++) {
            // Copied to a final local so each anonymous listener keeps its own index. For example,
            // the third image opens the viewer at page 2.
            final int num = i;
            ImageView imageView = new ImageView(getContext());
            imageView.setAdjustViewBounds(true);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), ImageScaleImageActivity.class);
                    // The whole list is passed along with the start index, so the viewer can page
                    // through every image of the work.
                    intent.putExtra(ImageScaleImageActivity.IMAGEURLTAG, mWorksModer.getImgs());
                    intent.putExtra(ImageScaleImageActivity.STARTPAGENUM, num);
                    startActivity(intent);
                }
            });
            // adjustViewBounds with a full-width, WRAP_CONTENT layout lets each image's height
            // follow its aspect ratio.
            imageLayout.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Glide.with(this) ties the load to the fragment's lifecycle, so pending loads stop
            // when the fragment is destroyed.
            Glide.with(this).load(mWorksModer.getImgs().get(i)).into(imageView);
        }
    }

    private void showLike() {
        // Picks the liked or not-liked format and fills in the count; for example, isZan true with
        // 5 likes formats worksLiked with 5.
        int format = mWorksModer.isZan() ? R.string.worksLiked : R.string.worksLike;
        mLikeText.setText(String.format(getString(format), mWorksModer.getLikes_count()));
    }

    @Override
    public void onClick(View v) {
        // Ids not listed fall through with no action.
        switch (v.getId()) {
            case R.id.worksAuthorLayout:
                Intent intent = new Intent(getContext(), UserDetails.class);
                intent.putExtra(UserDetails.USERDETAILSUSERID, mWorksModer.getUser_id());
                startActivity(intent);
                break;
            case R.id.worksLikeText:
                likeWorks();
                break;
            case R.id.worksCommentText:
                // The dialog receives this same WorksModer object.
                new CommentDialog(getActivity(), mWorksModer).fullShow();
                break;
            case R.id.worksShareText:
                shareWorks();
                break;
        }
    }

    /** 点赞或取消点赞（服务器切换状态），成功后按返回的 is_like、likes_count 更新 */
    private void likeWorks() {
        Map<String, String> map = new HashMap<>();
        map.put("words_id", mWorksModer.getId());
        // The no-argument Handler binds to the looper of the thread running onClick, the main
        // thread, so handleMessage runs there and may touch views.
        OkHttpRequest.getInstance().postRequest(UrlDate.LIKEWORDS, map, getContext(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ResponseModer responseModer = (ResponseModer) msg.obj;
                switch (responseModer.getResultCode()) {
                    case 0:
                        JSONObject dataJson = responseModer.getJsonResultData();
                        // optInt gives 0 for a missing key, so a reply without is_like shows the
                        // work as not liked, and a missing likes_count shows 0.
                        mWorksModer.setZan(dataJson.optInt("is_like") == 1);
                        mWorksModer.setLikes_count(dataJson.optInt("likes_count"));
                        showLike();
                        break;
                    // Code -105 is passed over with no dialog; every other non-zero code shows the
                    // server's message.
                    case -105:
                        break;
                    default:
                        new MaterialDialog.Builder(getContext())
                                .content(responseModer.getResultMsg())
                                .positiveText("确定")
                                .show();
                        break;
                }
            }
        });
    }

    /** 分享链接按 SHAREURL 生成；分享完成后记一次分享 */
    private void shareWorks() {
        // The current user's id from ShareManager goes along with the work id; the title and cover
        // describe the shared item.
        new ShareUtil(getActivity()).shareWorks(UrlDate.SHAREURL, mWorksModer.getId(), "" + ShareManager.getInstance().getUserId(),
                mWorksModer.getTitle(), mWorksModer.getCover(), new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // Only COMPLETED records a share; any other msg.what records nothing.
                        if (msg.what == ShareUtil.COMPLETED) {
                            Map<String, String> map = new HashMap<>();
                            map.put("words_id", mWorksModer.getId());
                            // The reply goes to an empty Handler, so its result, success or error,
                            // is discarded.
                            OkHttpRequest.getInstance().postRequest(UrlDate.ADDSHARE, map, getContext(), new Handler());
                        }
                    }
                });
    }
}
