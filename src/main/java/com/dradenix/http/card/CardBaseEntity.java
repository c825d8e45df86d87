/*
 * Card entity holding display text, colours, rating, links, today/tomorrow/day levels and a list
 * of Data entries. Its fields are public and are also exposed through plain getters and setters.
 * hashCode adds up the hash of every field and counts null as 0. Data does the same for its three
 * fields. Both classes are marked @Keep and implement Serializable.
 */
package com.dradenix.http.card;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

@Keep
public class CardBaseEntity implements Serializable {

    /**
     * 按钮文案
     */
    public String button_words;
    /**
     * 卡片描述
     */
    public String card_desc;
    /**
     * 卡片评级
     */
    public int card_rate;
    /**
     * 卡片生效时间
     */
    public String[] card_time;
    /**
     * 卡片头部文案
     */
    public String card_title;
    /**
     * 卡片类型名称
     */
    public String classify_name;
    /**
     * 卡片类型编号
     */
    public String classify_no;
    /**
     * 创建时间时间戳
     */
    public long create_time;
    /**
     * link_type, link_sub_type and link_param all feed hashCode. link_param may be null, while the
     * two ints stay 0 until they are set.
     */
    public int link_sub_type;
    public int link_type;
    public String link_param;
    public int sort;

    /**
     * 等级   天的
     */
    public int dat_level;

    /**
     * Per-entry data. Only a non-empty list changes hashCode.
     */
    public List<Data> datas;

    /**
     * 主页label文案
     */
    public String label_words;
    /**
     * 主页label颜色
     */
    public String label_color;
    /**
     * 文字颜色
     */
    public String words_color;
    public String pic_url;
    /**
     * 今日生效时间
     */
    public String tod_date;
    /**
     * 今日主文案
     */
    public String tod_desc;
    /**
     * 今日辅文案
     */
    public String tod_sub_desc;
    /**
     * 今日等级
     **/
    public int tod_level;
    public String tod_level_color;
    public int max_level;
    /**
     * 今日天气icon地址
     */
    public String tod_icon_url;
    /**
     * 明日生效时间
     */
    public String tom_date;
    /**
     * 明日主文案
     */
    public String tom_desc;
    /**
     * 明日等级
     */
    public int tom_level;
    /**
     * 明日天气icon地址
     */
    public String tom_icon_url;

    public String getButton_words() {
        return button_words;
    }

    public String getCard_desc() {
        return card_desc;
    }

    public int getCard_rate() {
        return card_rate;
    }

    /**
     * Returns the stored array itself, not a copy. A caller writing into it changes this entity
     * and its hashCode.
     */
    public String[] getCard_time() {
        return card_time;
    }

    public String getCard_title() {
        return card_title;
    }

    public String getClassify_name() {
        return classify_name;
    }

    public String getClassify_no() {
        return classify_no;
    }

    public long getCreate_time() {
        return create_time;
    }

    public int getDat_level() {
        return dat_level;
    }

    /**
     * Returns the live list that setDatas stored.
     */
    public List<Data> getDatas() {
        return datas;
    }

    public String getLabel_color() {
        return label_color;
    }

    public String getLabel_words() {
        return label_words;
    }

    public String getLink_param() {
        return link_param;
    }

    public int getLink_sub_type() {
        return link_sub_type;
    }

    public int getLink_type() {
        return link_type;
    }

    public int getMax_level() {
        return max_level;
    }

    public String getPic_url() {
        return pic_url;
    }

    public int getSort() {
        return sort;
    }

    public String getTod_date() {
        return tod_date;
    }

    public String getTod_desc() {
        return tod_desc;
    }

    public String getTod_icon_url() {
        return tod_icon_url;
    }

    public int getTod_level() {
        return tod_level;
    }

    public String getTod_level_color() {
        return tod_level_color;
    }

    public String getTod_sub_desc() {
        return tod_sub_desc;
    }

    public String getTom_date() {
        return tom_date;
    }

    public String getTom_desc() {
        return tom_desc;
    }

    public String getTom_icon_url() {
        return tom_icon_url;
    }

    public int getTom_level() {
        return tom_level;
    }

    public String getWords_color() {
        return words_color;
    }

    /**
     * Builds the hash by adding each field's hash into one int, so the order of the fields does
     * not matter. For example, swapping the values of tod_desc and tom_desc leaves the result
     * unchanged. Null references add 0, and overflow wraps under int arithmetic.
     */
    @Override
    public int hashCode() {
        int code = 0;
        if (classify_name != null) code = code + classify_name.hashCode();
        if (classify_no != null) code = code + classify_no.hashCode();
        if (card_title != null) code = code + card_title.hashCode();
        if (card_desc != null) code = code + card_desc.hashCode();
        // Integer.valueOf(n).hashCode() is n itself, so a card_rate of 3 adds exactly 3.
        code = code + Integer.valueOf(card_rate).hashCode();
        // Arrays.hashCode hashes the contents in order. Two separate arrays holding {"a","b"} give
        // the same value, while {"b","a"} usually gives a different one.
        if (card_time != null)
            code = code + Arrays.hashCode(card_time);
        if (pic_url != null) code = code + pic_url.hashCode();
        if (label_words != null) code = code + label_words.hashCode();
        if (label_color != null) code = code + label_color.hashCode();
        if (words_color != null) code = code + words_color.hashCode();
        if (button_words != null) code = code + button_words.hashCode();
        // tod_level, max_level, tom_level and dat_level each add their raw value. Levels 1 and 2
        // placed in any two of these slots therefore add 3 either way.
        code = code + Integer.valueOf(tod_level).hashCode();
        if (tod_level_color != null) code = code + tod_level_color.hashCode();
        code = code + Integer.valueOf(max_level).hashCode();
        if (tod_date != null) code = code + tod_date.hashCode();
        if (tod_desc != null) code = code + tod_desc.hashCode();
        if (tod_sub_desc != null) code = code + tod_sub_desc.hashCode();
        if (tod_icon_url != null) code = code + tod_icon_url.hashCode();
        code = code + Integer.valueOf(tom_level).hashCode();
        if (tom_date != null) code = code + tom_date.hashCode();
        if (tom_desc != null) code = code + tom_desc.hashCode();
        if (tom_icon_url != null) code = code + tom_icon_url.hashCode();
        code = code + Integer.valueOf(dat_level).hashCode();

        if (link_param != null) {
            code = code + link_param.hashCode();
        }
        code = code + Integer.valueOf(link_sub_type).hashCode();
        code = code + Integer.valueOf(link_type).hashCode();
        code = code + Integer.valueOf(sort).hashCode();
        // Long.hashCode XORs the high and low 32 bits. A create_time of 4294967297 (2^32 + 1)
        // gives 1 ^ 1 = 0.
        code = code + Long.valueOf(create_time).hashCode();

        // By the List contract an empty list hashes to 1, so this check makes an empty list and a
        // null list both add nothing. A non-empty list's hash depends on element order and on
        // Data.hashCode.
        if (datas != null && !datas.isEmpty()) {
            code = code + datas.hashCode();
        }
        return code;
    }

    public void setButton_words(String button_words) {
        this.button_words = button_words;
    }

    public void setCard_desc(String card_desc) {
        this.card_desc = card_desc;
    }

    public void setCard_rate(int card_rate) {
        this.card_rate = card_rate;
    }

    /**
     * Keeps the caller's array reference, so later changes to that array show up here.
     */
    public void setCard_time(String[] card_time) {
        this.card_time = card_time;
    }

    public void setCard_title(String card_title) {
        this.card_title = card_title;
    }

    public void setClassify_name(String classify_name) {
        this.classify_name = classify_name;
    }

    public void setClassify_no(String classify_no) {
        this.classify_no = classify_no;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public void setDat_level(int dat_level) {
        this.dat_level = dat_level;
    }

    /**
     * Stores the list reference. Later additions by the caller change hashCode results.
     */
    public void setDatas(List<Data> datas) {
        this.datas = datas;
    }

    public void setLabel_color(String label_color) {
        this.label_color = label_color;
    }

    public void setLabel_words(String label_words) {
        this.label_words = label_words;
    }

    public void setLink_param(String link_param) {
        this.link_param = link_param;
    }

    public void setLink_sub_type(int link_sub_type) {
        this.link_sub_type = link_sub_type;
    }

    public void setLink_type(int link_type) {
        this.link_type = link_type;
    }

    public void setMax_level(int max_level) {
        this.max_level = max_level;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setTod_date(String tod_date) {
        this.tod_date = tod_date;
    }

    public void setTod_desc(String tod_desc) {
        this.tod_desc = tod_desc;
    }

    public void setTod_icon_url(String tod_icon_url) {
        this.tod_icon_url = tod_icon_url;
    }

    public void setTod_level(int tod_level) {
        this.tod_level = tod_level;
    }

    public void setTod_level_color(String tod_level_color) {
        this.tod_level_color = tod_level_color;
    }

    public void setTod_sub_desc(String tod_sub_desc) {
        this.tod_sub_desc = tod_sub_desc;
    }

    public void setTom_date(String tom_date) {
        this.tom_date = tom_date;
    }

    public void setTom_desc(String tom_desc) {
        this.tom_desc = tom_desc;
    }

    public void setTom_icon_url(String tom_icon_url) {
        this.tom_icon_url = tom_icon_url;
    }

    public void setTom_level(int tom_level) {
        this.tom_level = tom_level;
    }

    public void setWords_color(String words_color) {
        this.words_color = words_color;
    }

    @Keep
    public static class Data implements Serializable {

        public String desc;
        /**
         * 天气等级
         */
        public int grade;

        /**
         * 类型
         */
        public int type;

        public String getDesc() {
            return desc;
        }

        public int getGrade() {
            return grade;
        }

        public int getType() {
            return type;
        }

        /**
         * Sum of type, grade and the hash of desc. With desc null, type 1 and grade 2 give 3, and
         * type 2 and grade 1 also give 3.
         */
        @Override
        public int hashCode() {
            int code = 0;
            code = code + Integer.valueOf(type).hashCode();
            code = code + Integer.valueOf(grade).hashCode();
            if (desc != null) {
                code = code + desc.hashCode();
            }
            return code;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setGrade(int grade) {
            this.grade = grade;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
