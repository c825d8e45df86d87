/*
 * Stores avatar size and tab position values in the "avatar_size" preferences and uses them to
 * place a Spine actor. saveSize and the two save-position methods fill the keys, and the getters
 * return 0 for anything never saved. placeAvatar combines these values into a screen point, which
 * the viewport unprojects into world coordinates.
 */
package com.dradenix.dorsaren.avatar;

import android.content.Context;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.esotericsoftware.spine.utils.SkeletonActor;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.preferences.core.BasePreferences;
import com.dradenix.tool.preferences.core.IPreferKey;

public class SceneAvatarSizeHelper {
    private AvatarSizePrefence prefs;

    public SceneAvatarSizeHelper(Context context){
          prefs=new AvatarSizePrefence(context);
    }

    public int getAvatarWidth(){
       return prefs.getInt(AvatarSizePrefence.KEY.AVATARWIDTH,0);
    }
     /**
      * Stored as an int and widened to float for the arithmetic in placeAvatar.
      */
     float getAvatarHeight(){
       return prefs.getInt(AvatarSizePrefence.KEY.AVATARHEIGHT,0);
    }

    public int[] getTabAvatarPosition() {
        int avatarX = prefs.getInt(AvatarSizePrefence.KEY.TAB_AVATAR_X,0);
        int avatarY = prefs.getInt(AvatarSizePrefence.KEY.TAB_AVATAR_Y,0);
        int[] avatarPos=new int[2];
        avatarPos[0]=avatarX;
        avatarPos[1]=avatarY;
        return avatarPos;
    }
    public int[] getTabScreenPosition() {
        int screenX = prefs.getInt(AvatarSizePrefence.KEY.TAB_SCREEN_X,0);
        int screenY = prefs.getInt(AvatarSizePrefence.KEY.TAB_SCREEN_Y,0);
        int[] screenPos=new int[2];
        screenPos[0]=screenX;
        screenPos[1]=screenY;
        return screenPos;
    }
    /**
     * pos must have at least two elements: index 0 is x and index 1 is y.
     */
    public void saveTabAvatarPosition(int[] pos) {
        prefs.setInt(AvatarSizePrefence.KEY.TAB_AVATAR_X,pos[0]);
        prefs.setInt(AvatarSizePrefence.KEY.TAB_AVATAR_Y,pos[1]);
    }

    public void saveTabScreenPosition(int[] pos) {
        prefs.setInt(AvatarSizePrefence.KEY.TAB_SCREEN_X,pos[0]);
        prefs.setInt(AvatarSizePrefence.KEY.TAB_SCREEN_Y,pos[1]);
    }

    public void saveSize(int height,int width,float scale,int bottom,int left,int right){
        prefs.setInt(AvatarSizePrefence.KEY.AVATARHEIGHT,height);
        prefs.setInt(AvatarSizePrefence.KEY.AVATARWIDTH,width);
        prefs.setFloat(AvatarSizePrefence.KEY.AVATARSCALE,scale);
        prefs.setInt(AvatarSizePrefence.KEY.BOTTOMHEIGHT,bottom);
        prefs.setInt(AvatarSizePrefence.KEY.LEFT,left);
        prefs.setInt(AvatarSizePrefence.KEY.RIGHT,right);
    }
    /**
     * Builds a fresh helper to read the saved size. Example: tab avatar (100, 400), tab screen y
     * 50, width 200 and height 300 give x = 100 + 108 = 208 and y = 400 - 50 + 281.5 = 631.5 in
     * screen space, before unproject.
     */
    public static void placeAvatar(SkeletonActor actor,int[] tab_avatar,int[]tab_screen,Viewport viewport) {
        SceneAvatarSizeHelper helper = new SceneAvatarSizeHelper(AppDelegate.getAppContext());
        //首页skeleton 尺寸固定，之后的tab  avatar的实际大小和静态图保持和首页同步就行，也即下面的比例系数不变
        float x = tab_avatar[0] + helper.getAvatarWidth() * 0.54f;
        float y = tab_avatar[1] - tab_screen[1] + helper.getAvatarHeight() * 0.93833333f;
        Vector2 vector2 = new Vector2(x, y);
        viewport.unproject(vector2);
        actor.setPosition(vector2.x, vector2.y);
    }


    public static class AvatarSizePrefence extends BasePreferences{
        AvatarSizePrefence(Context context){
            super(context);
        }
        @Override
        public int getPreferenceMode() {
            // Mode 0 is Context.MODE_PRIVATE.
            return 0;
        }

        @Override
        public String getPreferenceName() {
            return "avatar_size";
        }

      /**
       * Each constant names one stored value, and the getters and setters above use them as keys
       * in the avatar_size file.
       */
      public enum KEY implements IPreferKey{
            AVATARHEIGHT,
            AVATARWIDTH,
            AVATARSCALE,
            BOTTOMHEIGHT,
            LEFT,
            RIGHT,
            UPDATE_TIME,
          TAB_AVATAR_X,
          TAB_AVATAR_Y,
          TAB_SCREEN_X,
          TAB_SCREEN_Y,
        }
    }

}
