/*
 * Tracks paid skins by forwarding every call to SkinShopPref, which stores the ids. getInstance
 * lazily builds one shared instance under a class-level lock.
 */
package com.dradenix.skinshop.entiy;

import com.dradenix.skinshop.preference.SkinShopPref;

import java.util.ArrayList;

/**
 * 皮肤购买状态管理器
 */
public class SkinPayedStateMgr {

  private static SkinPayedStateMgr instance;

  private SkinShopPref prefs;

  private SkinPayedStateMgr(){
    prefs = SkinShopPref.getInstance();
  }

  synchronized public static SkinPayedStateMgr getInstance(){
    if(instance == null){
      instance = new SkinPayedStateMgr();
    }
    return instance;
  }

  /**
   * 增加一个购买的皮肤
   */
  public void addPayedSkin(String skinId){
    prefs.addPaySkinId(skinId);
  }

  /**
   * 增加一系列购买的皮肤
   */
  public void setPayedSkins(ArrayList<String> skins){
    prefs.addPaySkinIds(skins);
  }

  /**
   * 清除购买皮肤的缓存
   */
  public void clearPayedSkins(){
    prefs.clearPaySkinIds();
  }

  /**
   * 是否为已经购买的皮肤
   */
  public boolean isPayedSkin(String skinId){
    // A skin counts as paid only if its id is in the collection SkinShopPref returns.
    return prefs.getPaySkinIds().contains(skinId);
  }

}
