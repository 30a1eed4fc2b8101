/*
 * Reuses PlayRankingActivity's layout, loading and parsing. The parent's onCreate and loadRanking
 * call these two overrides, so the share ranking is fetched from GETSHARERANK and titled with
 * shareRankingTitle.
 */
package com.example.uad.advertisingcontrol.Home.ShareRankingList;

import com.example.uad.advertisingcontrol.Home.PlayRankingList.PlayRankingActivity;
import com.example.uad.advertisingcontrol.R;
import com.example.uad.advertisingcontrol.Util.UrlDate;

/**
 * 分享排行榜：同点击排行榜，数据来自 GETSHARERANK
 */
public class ShareRankingActivity extends PlayRankingActivity {

    @Override
    protected String getRankUrl() {
        return UrlDate.GETSHARERANK;
    }

    @Override
    protected int getRankTitle() {
        return R.string.shareRankingTitle;
    }
}
