/*
 * Serializable description of an avatar: layers, words, animations, assists and equipment, plus
 * skin, slot, dynamic-animation and delay settings. The constructor creates the four lists and an
 * empty Equip. mSlots, mDynamicAnimations, mAnimationDelay and the interaction map stay null until
 * assigned, and the map is marked Nullable. Layer, Word, Animation, AnimaStep, Assist and Equip
 * are inner classes that need an enclosing Avatar. DynamicAnimation, AvatarInterActionAnimation
 * and Slot are static and can be built alone.
 */
package com.dradenix.weatherprovider.data;

import androidx.annotation.Nullable;

import com.dradenix.tool.log.MJLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Avatar implements Serializable {

  private static final long serialVersionUID = 1L;
  public long mId;//那个城市的
  public int mAvatarId;//形象id
  public long mUpdatetime;// 更新时间点
  public int mType;//服装id
  public List<Layer> mLayer;
  public List<Word> mWord;
  public List<Animation> mAnimation;
  public List<Assist> mAssist;
  public Equip mEquip;
  /**
   * Starts true and changes only through setEmpty.
   */
  private boolean mIsEmpty;

  public Avatar() {
    mLayer = new ArrayList<>();
    mWord = new ArrayList<>();
    mAnimation = new ArrayList<>();
    mAssist = new ArrayList<>();
    mEquip = new Equip();
    mIsEmpty = true;
  }

  /**
   * The constructor does not initialize the fields from here down, so readers must handle null for
   * the lists and the map.
   */
  public String mSkinName;//首页小精灵皮肤id
  public List<Slot> mSlots;//首页小精灵皮肤id 对应slot
  public boolean misAnimationRepeat;// animation 播放方式 false:暂不处理，true：播放到最后一帧停止播放
  public List<DynamicAnimation> mDynamicAnimations;//带控制的动画
  public List<Integer> mAnimationDelay;//延迟时间
  public int mGroupDelay;//统一请求的延迟
  /**
   * Keys are strings and values pair a bound name with animation names. Check this for null before
   * use.
   */
  @Nullable public Map<String, AvatarInterActionAnimation> mAvatarInterActionAnimations;//一触即发的动画


  public boolean isEmpty() {
    return mIsEmpty;
  }

  public void setEmpty(boolean isEmpty) {
    this.mIsEmpty = isEmpty;
  }

  /**
   * The dump leaves out the skin, slot, dynamic-animation, delay and interaction fields.
   */
  @Override
  public String toString() {
    if (MJLogger.isDevelopMode()) {
      return "Avatar{" +
          "mAvatarId=" + mAvatarId +
          ", mType=" + mType +
          ", mUpdatetime=" + mUpdatetime +
          ", mId=" + mId +
          ", mLayer=" + mLayer +
          ", mWord=" + mWord +
          ", mAnimation=" + mAnimation +
          ", mAssist=" + mAssist +
          ", mIsEmpty=" + mIsEmpty +
          '}';
    }
    return super.toString();
  }

  /**
   * As an inner class, each Layer keeps its Avatar reachable and is serialized with it.
   */
  public class Layer implements Serializable {

    private static final long serialVersionUID = 1L;
    public int mPosition;//素材位置
    public String mCode;//素材code
    public String mCallback;//渲染回调地址
    public String mClickCallback;//点击详情素材的回调地址

    public Layer() {
      mCode = "";
      mCallback = "";
      mClickCallback = "";
    }

    @Override
    public String toString() {
      if (MJLogger.isDevelopMode()) {
        return "Layer{" +
            "mPosition=" + mPosition +
            ", mCode='" + mCode + '\'' +
            ", mCallback='" + mCallback + '\'' +
            ", mClickCallback='" + mClickCallback + '\'' +
            '}';
      }
      return super.toString();
    }
  }

  /**
   * Its string fields default to "" so a Word built without data has no null text.
   */
  public class Word implements Serializable {

    private static final long serialVersionUID = 1L;
    public String mDescription;//显示词
    public String mUrl;//跳转地址
    public String mEntry;//跳转位置placeid ,tabid
    public int mOrder;//标识第几条
    public int mType;//跳转类型
    public String mCallback;//弹泡泡渲染回调地址
    public String mWordCallback;//点击进入webview页面加载地址

    public Word() {
      mDescription = "";//显示词
      mUrl = "";//跳转地址
      mEntry = "";//跳转位置placeid ,tabid
      mCallback = "";//渲染回调地址
      mWordCallback = "";//点击进入webview页面加载地址
    }

    @Override
    public String toString() {
      if (MJLogger.isDevelopMode()) {
        return "Word{" +
            "mDescription='" + mDescription + '\'' +
            ", mUrl='" + mUrl + '\'' +
            ", mEntry='" + mEntry + '\'' +
            ", mOrder=" + mOrder +
            ", mType=" + mType +
            ", mCallback='" + mCallback + '\'' +
            ", mWordCallback='" + mWordCallback + '\'' +
            '}';
      }
      return super.toString();
    }
  }

  /**
   * mDuration and mInterval use different units. For example, mDuration 3000 is 3 seconds, and
   * mInterval 30 is 30 minutes, or 1,800,000 ms.
   */
  public class Animation implements Serializable {

    private static final long serialVersionUID = 1L;
    public int mPosition;//素材位置
    public List<AnimaStep> mAnimaStep;
    public int mDuration;//播放时长 单位毫秒
    public int mInterval;//播放间隔 单位分钟

    public Animation() {
      // The step list starts empty, not null.
      mAnimaStep = new ArrayList<>();
    }

    @Override
    public String toString() {
      if (MJLogger.isDevelopMode()) {
        return "Animation{" +
            "mPosition=" + mPosition +
            ", mDuration=" + mDuration +
            ", mInterval=" + mInterval +
            ", mAnimaStep=" + mAnimaStep +
            '}';
      }
      return super.toString();
    }
  }

  /**
   * Static nested class, creatable without an Avatar. Unlike the inner classes, its toString
   * always dumps its fields, whatever the mode.
   */
  public static class DynamicAnimation implements Serializable {
    private static final long serialVersionUID = 1L;
    public String animationName;//动画名称
    public boolean isRepeat;//true单指定循环动画，false未指定
    public boolean isRandom;//true随机动画，false 按顺序动画
    public boolean isSurprise;//true 惊喜动画，false常规动画

    @Override
    public String toString() {
      return "DynamicAnimation{" +
          "animationName='" + animationName + '\'' +
          ", isRepeat=" + isRepeat +
          ", isRandom=" + isRandom +
          ", isSurprise=" + isSurprise +
          '}';
    }
  }

  public static class AvatarInterActionAnimation implements Serializable {
    private static final long serialVersionUID = 1L;

    public String mBoundName;//layer的区域名称
    public List<String> mAnimationName;//动画名称

    /**
     * Stores the given list reference as is; later changes to the caller's list show up here.
     */
    public AvatarInterActionAnimation(String boundName, List<String> animationName) {
      this.mBoundName = boundName;
      this.mAnimationName = animationName;
    }
  }

  /**
   * No constructor or toString: every field starts null until set.
   */
  public static class Slot implements Serializable {
    private static final long serialVersionUID = 1L;
    public String slot;
    public String name;
    public String skin;
  }

  /**
   * Each step names an animation by mCode. A new step starts with an empty code and order 0.
   */
  public class AnimaStep implements Serializable {

    private static final long serialVersionUID = 1L;
    public String mCode;//动画名
    public int mOrder;//播放次序

    public AnimaStep() {
      mCode = "";
    }

    @Override public String toString() {
      if (MJLogger.isDevelopMode()) {
        return "AnimaStep{" +
            "mOrder=" + mOrder +
            ", mCode='" + mCode + '\'' +
            '}';
      }
      return super.toString();
    }
  }

  /**
   * Its string fields start as "" and mType starts at 0.
   */
  public class Assist implements Serializable {

    private static final long serialVersionUID = 1L;
    public String mImage;//图片
    public String mSetting;//设置
    public String mUrl;// 跳转地址
    public String mCallback;// 卡片点击地址
    public String mImgCallback;// 小图标点击地址
    public int mType;


    public Assist() {
      mImage = "";
      mSetting = "";
      mUrl = "";
      mCallback = "";
      mImgCallback = "";
    }

    @Override public String toString() {
      if (MJLogger.isDevelopMode()) {
        return "Assist{" +
            "mImage='" + mImage + '\'' +
            ", mSetting='" + mSetting + '\'' +
            ", mUrl='" + mUrl + '\'' +
            ", mCallback='" + mCallback + '\'' +
            ", mImgCallback='" + mImgCallback + '\'' +
            ", mType=" + mType +
            '}';
      }
      return super.toString();
    }
  }


  /**
   * All five slots default to "", so an unset Equip yields empty strings rather than null.
   */
  public class Equip implements Serializable {

    private static final long serialVersionUID = 1L;
    public String mHead;//头部
    public String mUpper;//上
    public String mHand;//手
    public String mLower;//下
    public String mFoot;//脚

    public Equip() {
      mHead = "";
      mUpper = "";
      mHand = "";
      mLower = "";
      mFoot = "";
    }

    @Override
    public String toString() {
      if (MJLogger.isDevelopMode()) {
        return "Equip{" +
            "mHead='" + mHead + '\'' +
            ", mUpper='" + mUpper + '\'' +
            ", mHand='" + mHand + '\'' +
            ", mLower='" + mLower + '\'' +
            ", mFoot='" + mFoot + '\'' +
            '}';
      }
      return super.toString();
    }
  }
}
