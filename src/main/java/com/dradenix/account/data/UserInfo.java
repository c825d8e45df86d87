/*
 * Holds one user's profile and membership record, with constants naming the SQLite database, table
 * and columns it is stored under. All fields are public and read or set directly by other code;
 * only sqlId and offical_type are ints. isVip and getVipMD5 derive membership state from the
 * member fields, and toString prints every field but masks the password. @Keep stops shrinking
 * tools from removing or renaming the class, and it is typed as a bus event.
 */
package com.dradenix.account.data;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.dradenix.bus.event.IBusEvent;
import com.dradenix.mjweather.library.Digest;

/**
 * 用户信息
 *
 */
@Keep
public class UserInfo implements IBusEvent {

    /**
     * Names of the table and of the database file that hold these records.
     */
    public static final String TABLE_NAME = "UserInfo";
    public static final String DATABASE_NAME = "mojiSnsUser.db";
    /**
     * Column names as they appear in SQL; they use their own capitalised style and do not match
     * the field names below letter for letter.
     */
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ACCOUNT = "Account";
    public static final String COLUMN_PASSWORD = "password";
    public static final String COLUMN_LOGIN_TYPE = "LoginType";
    public static final String COLUMN_SNS_ID = "SnsId";
    public static final String COLUMN_USER_ID = "UserId";
    public static final String COLUMN_NICKNAME = "NickName";
    public static final String COLUMN_SNS_NAME = "SnsName";
    public static final String COLUMN_TYPE = "Type";
    public static final String COLUMN_STATUS = "Status";
    public static final String COLUMN_CREATE_TIME = "CreateTime";
    public static final String COLUMN_FACE_IMAGE_URL = "FaceImageUrl";
    public static final String COLUMN_BACKGROUND_URL = "BackgroundUrl";
    public static final String COLUMN_EMAIL = "Email";
    public static final String COLUMN_MOBILE = "Mobile";
    public static final String COLUMN_SEX = "Sex";
    public static final String COLUMN_BIRTH = "Birth";
    public static final String COLUMN_SIGN = "Sign";
    public static final String COLUMN_CITY_ID = "CityId";
    public static final String COLUMN_CITY_NAME = "CityName";
    public static final String COLUMN_FOLLOWED_COUNT = "FollowedCount";
    public static final String COLUMN_FOLLOWING_COUNT = "FollowingCount";
    public static final String COLUMN_OFFICAL_TYPE = "OfficalType";
    public static final String COLUMN_OFFICAL_TITLE = "OfficalTitle";
    public static final String COLUMN_EXPIRE_TIME = "ExpireTime";
    public static final String COLUMN_START_TIME = "StartTime";
    public static final String COLUMN_MEMBER_LEVEL = "MemberLevel";
    public static final String COLUMN_IS_VIP = "IsVip";
    public static final String COLUMN_IS_EXPIRE = "IsExpire";
    public static final String COLUMN_VIP_SIGN = "VipSign";
    public static final String COLUMN_VIP_REMAIN_DAY = "Remain_Day";



    /**
     * sqlite._id
     */
    public int sqlId;
    /**
     * 用户帐号（手机号等...）
     */
    public String account;
    /**
     * 保存明文密码
     */
    public String password;
    /**
     * { 1：专属账号登录，2：SNS平台账号登录（包括第三方授权），3：手机号登录，4：邮箱登录 }
     */
    public String login_type;
    /**
     * SNS平台UserID，唯一,若为微博平台登录，则是NS平台相对唯一ID；若为手机号/第三方登录，则为空。
     */
    public String sns_id;
    /**
     * 用户ID，唯一
     */
    public String user_id;
    /**
     * 用户昵称
     */
    public String nick;
    /**
     * 微博的用户名
     */
    public String sns_name;
    /**
     * { 0：普通用户，1：大V用户，2：企业用户 }
     */
    public String type;
    /**
     * { 0:正常,1:删除,2:暂停 }
     */
    public String status;
    /**
     * 创建时间（RFC格式）
     */
    public String create_time;
    /**
     * 头像地址
     */
    public String face;
    /**
     * 用户背景图地址
     */
    public String background_url;
    /**
     * 邮箱
     */
    public String email;
    /**
     * 手机号
     */
    public String mobile;
    /**
     * { 0：未知，1：男，2：女 }
     */
    public String sex;
    /**
     * 生日
     */
    public String birth;
    /**
     * 用户说明
     */
    public String sign;
    /**
     * 城市ID
     */

    public String city_id;
    /**
     * 城市名
     */
    public String city_name;
    /**
     * 被关注数量
     */

    public String followed_count;
    /**
     * 关注数量
     */
    public String following_count;
    /**
     * { 0:无 1:某领域第一 2:行业 3:知名 4:部门 5:专业领域 }
     */
    public int offical_type;
    /**
     * 官方认证头衔
     */
    public String offical_title;
    /**
     * 会员过期时间（为空代表非会员）
     */
    public String expire_time;
    /**
     * 会员开始生效时间（为空代表非会员）
     */
    public String start_time;
    /**
     * 会员等级（0为非会员，其余代表对应等级）
     */
    public String member_level;
    /**
     * 是否是会员 1：是会员，其他：不是会员
     */
    public String is_vip;
    /**
     * 会员是否过期 0：未过期 1：过期
     */
    public String is_expire;
    /**
     * Separate from getVipMD5, which recomputes a value from five membership fields on each call
     * and never reads or writes this field.
     */
    public String vip_md5;
    /**
     * 距离过期时间的天数
     */
    public String remain_day;

    /**
     * @return 用户高级会员的关键信息MD5
     */
    public String getVipMD5() {
        // Order matters: start_time, expire_time, is_expire, is_vip and member_level are joined
        // with no separator, so moving text between neighbouring fields can give the same input
        // string.
        String vipSign = start_time + expire_time + is_expire + is_vip + member_level;
        // The empty result comes only when all five fields are empty strings, because a null field
        // joins as the text null; all five null gives "nullnullnullnullnull".
        if (!TextUtils.isEmpty(vipSign)) {
            return Digest.encodeParams(vipSign);
        } else {
            return "";
        }
    }

    /**
     * Both flags must match exactly: is_vip "1" with is_expire null or "1" gives false, and
     * calling equals on the literals keeps null fields from throwing.
     */
    public boolean isVip() {
        return "1".equals(is_vip) && "0".equals(is_expire);
    }

    @Override
    public String toString() {
        // The password shows as ****** when set; when null the conditional yields null, which
        // concatenation prints as null, so the plain password never reaches the output.
        return "UserInfo{" +
                "sqlId=" + sqlId +
                ", account='" + account + '\'' +
                ", password='" + (password == null ? null : "******") + '\'' +
                ", login_type='" + login_type + '\'' +
                ", sns_id='" + sns_id + '\'' +
                ", user_id='" + user_id + '\'' +
                ", nick='" + nick + '\'' +
                ", sns_name='" + sns_name + '\'' +
                ", type='" + type + '\'' +
                ", status='" + status + '\'' +
                ", create_time='" + create_time + '\'' +
                ", face='" + face + '\'' +
                ", background_url='" + background_url + '\'' +
                ", email='" + email + '\'' +
                ", mobile='" + mobile + '\'' +
                ", sex='" + sex + '\'' +
                ", birth='" + birth + '\'' +
                ", sign='" + sign + '\'' +
                ", city_id='" + city_id + '\'' +
                ", city_name='" + city_name + '\'' +
                ", followed_count='" + followed_count + '\'' +
                ", following_count='" + following_count + '\'' +
                ", offical_type=" + offical_type +
                ", offical_title='" + offical_title + '\'' +
                ", expire_time='" + expire_time + '\'' +
                ", start_time='" + start_time + '\'' +
                ", member_level='" + member_level + '\'' +
                ", is_vip='" + is_vip + '\'' +
                ", is_expire='" + is_expire + '\'' +
                ", vip_md5='" + vip_md5 + '\'' +
                ", remain_day='" + remain_day + '\'' +
                '}';
    }
}
