/*
 * Data models for a book's chapter catalogue and for one chapter's text, each filled from a JSON
 * response through loadJson. ChapterList parses a "chapters" array into ChapterMeta entries and
 * keeps a rough character count of what it holds. It also stores an optional discount and a
 * limited-free flag, both judged against TimeUtil.currentTime(). ChapterContent holds one
 * chapter's text and substitutes a localized message when that text is empty. All of these classes
 * are Serializable through ModelBase.
 */
package com.privelin.model;

import android.text.TextUtils;

import com.qihoo.cloudisk.App;
import com.qihoo.cloudisk.R;
import com.privelin.util.HtmlTextUtils;
import com.privelin.util.TimeUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Book
{
    /**
     * Subclasses fill themselves from a parsed JSON object, and a missing required key surfaces as
     * JSONException.
     */
    public static abstract class BookBase extends ModelBase
    {
        public abstract void loadJson(JSONObject jsonObject) throws JSONException;

        private static final long serialVersionUID = 1L;
    }

    public static class ChapterMeta extends ModelBase
    {
        private static final long serialVersionUID = 9153190385184160479L;

        public String cidx = "";
        public String id = "";
        public String title = "";
        public String url = "";
        /**
         * These three fields are transient, so after deserialization status, value and expireTime
         * come back as 0 and only the string fields survive.
         */
        public transient int status = 0;
        public transient int value = 0;
        public transient long expireTime = 0;
    }

    public static class ChapterList extends BookBase
    {
        private static final long serialVersionUID = -667053835978241465L;
        public ArrayList<ChapterMeta> mChapters;
        protected double mDiscountRate = 1;
        protected int mDiscountEndTime = 0;
        protected boolean mIsLimitedFree = false;
        /**
         * A rough size estimate: it starts at 16 and each parsed chapter adds the lengths of its
         * cidx, id, title and url.
         */
        private int mObjectSize;

        public boolean isContain(String cid)
        {
            // This is a linear scan. Because the stored id is the receiver of equals, a null cid
            // simply yields false.
            for (int i = 0; i < mChapters.size(); i++)
            {
                if (mChapters.get(i).id.equals(cid))
                {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void loadJson(JSONObject jsonRootObj) throws JSONException
        {
            JSONArray chapterArray = jsonRootObj.getJSONArray("chapters");
            // Earlier chapters are cleared, but mObjectSize is not reset here.
            mChapters.clear();

            for (int i = 0; i < chapterArray.length(); ++i)
            {
                JSONObject chapterJson = chapterArray.getJSONObject(i);
                ChapterMeta chapter = new ChapterMeta();
                chapter.cidx = chapterJson.optString("cidx");
                chapter.id = chapterJson.optString("cid");
                chapter.title = HtmlTextUtils.decodeHtml(chapterJson.optString("title"));
                chapter.url = chapterJson.optString("url");
                chapter.status = chapterJson.optInt("status");
                chapter.value = chapterJson.optInt("value");
                // The server sends expire_time in seconds and this stores milliseconds, so 1500
                // becomes 1500000. A missing key gives 0.
                chapter.expireTime = chapterJson.optLong("expire_time") * 1000;
                mChapters.add(chapter);

                mObjectSize += chapter.cidx.length() + chapter.id.length() + chapter.title.length()
                        + chapter.url.length();
            }

            // The discount and limited-free fields are reset before reading, so a response without
            // "discount" or "expire" clears any values left from a previous load.
            mDiscountRate = 1;
            mDiscountEndTime = 0;
            JSONObject discountJson = jsonRootObj.optJSONObject("discount");
            if (discountJson != null)
            {
                // The key read for the rate is "discount_type". If it is absent, the value just
                // reset to 1 is kept.
                mDiscountRate = discountJson.optDouble("discount_type", mDiscountRate);
                mDiscountEndTime = TimeUtil.parseTime(discountJson.optString("end_time", ""));
            }

            mIsLimitedFree = false;
            JSONObject expireJson = jsonRootObj.optJSONObject("expire");
            if (expireJson != null)
            {
                // The book counts as limited-free only if the parsed expiry is later than the
                // current time. An absent or empty expiry string goes to TimeUtil.parseTime as "".
                mIsLimitedFree = TimeUtil.parseTime(expireJson.optString("expire_time", "")) > TimeUtil.currentTime();
            }
        }

        public ChapterList()
        {
            mChapters = new ArrayList<ChapterMeta>();
            mObjectSize = 16;
        }

        public boolean getIsLimitedFree()
        {
            return mIsLimitedFree;
        }

        public int getDiscountEndTime()
        {
            return mDiscountEndTime;
        }

        /**
         * The stored rate is returned only while it differs from 1 and a nonzero end time is still
         * in the future. For example, a rate of 0.8 with an end time after now gives 0.8, but the
         * same rate with an end time of 0 or an earlier time gives 1.
         */
        public double getDiscount()
        {
            double discount = 1;
            if (mDiscountRate != 1 && mDiscountEndTime != 0 && mDiscountEndTime > TimeUtil.currentTime())
            {
                discount = mDiscountRate;
            }
            return discount;
        }

        public void updateDiscountInfo(double discountRate, int discountEndTime)
        {
            mDiscountRate = discountRate;
            mDiscountEndTime = discountEndTime;
        }

        public String lastChapterTitle()
        {
            // Returns null both when the list is null and when it has no chapters.
            if (mChapters == null || mChapters.size() == 0)
            {
                return null;
            }
            return mChapters.get(mChapters.size() - 1).title;
        }

        public int size()
        {
            if (mChapters == null)
            {
                return 0;
            } else
            {
                return mChapters.size();
            }
        }

        public ChapterMeta getChapter(int pos)
        {
            // A pos at or past the end returns null instead of throwing.
            if (pos >= size())
            {
                return null;
            }
            return mChapters.get(pos);
        }
    }

    public static class ChapterContent extends BookBase
    {
        private static final long serialVersionUID = 1748169913149860165L;
        public String mId = "";
        public String mCid = "";
        public String mContent = "";
        public String mTitle = "";
        public int mStatus = 0;
        public String mChapterPath = "";

        @Override
        public void loadJson(JSONObject jsonRootObj) throws JSONException
        {
            // getString and getInt throw JSONException when content, cid, title or status is
            // missing, so none of these keys is optional. mId and mChapterPath are not set by this
            // method.
            mContent = jsonRootObj.getString("content");
            mCid = jsonRootObj.getString("cid");
            mTitle = jsonRootObj.getString("title");
            mStatus = jsonRootObj.getInt("status");
        }

        public int getChapterContentMemSize()
        {
            // Counts only characters in cid, content and title.
            return mCid.length() + mContent.length() + mTitle.length();
        }

        public String getContent()
        {
            // An empty or null body is replaced by a localized error string. Any other body is
            // returned with its surrounding whitespace trimmed.
            if (TextUtils.isEmpty(mContent))
            {
                return App.getInstance().getString(R.string.err_chapter_no_data);
            }

            return mContent.trim();
        }

    }
}
