/*
 * Holds the critter's body parts and clothing as static arrays of PaletteSprite, and hands out
 * their Sprite frames on request. The arrays are filled once by load from fixed image paths and
 * list files. Each getter loads its entry the first time it is asked for it. Getters that take a
 * frame or palette set it on the entry before returning the entry's frame field. equip, unequip
 * and useItem map an Item's type to a list and load, unload or rotate the entry at the item's id,
 * while updateMainScreen and updateWardrobe load or unload whole screen sets. load must run before
 * any other call, since no sprite exists until then.
 */
package game;

import javax.microedition.lcdui.Graphics;

import unnamed.MusicPlayer;
import unnamed.Sprite;

public final class CritterParts
{
  /**
   * Each body slot is a one-element array whose single entry load fills; eyes and mouths, like the
   * public lists below, stay null until load runs.
   */
  private static PaletteSprite[] head   = new PaletteSprite[1], 
                                body   = new PaletteSprite[1],
                                leftArm  = new PaletteSprite[1],
                                leftLeg  = new PaletteSprite[1],
                                rightArm = new PaletteSprite[1],
                                rightLeg  = new PaletteSprite[1],
                                eyes, 
                                mouths;
  /**
   * Public lists indexed by part or item id, each filled from one list file by
   * GameUtil.loadEntries.
   */
  public static PaletteSprite[] brows, 
                                hairs,
                                tops,
                                sleeves, 
                                pants,
                                pantLegs,
                                shoes, 
                                accessories, 
                                etc, wardrobe, pets, mainScreen;

    public static void load() {
      // Set before the try block, so the sound track names are in place even if sprite loading
      // fails.
      MusicPlayer.trackNames=new String[]{"/sfx/select.mid","/sfx/navi.mid","/sfx/cancel.mid","/sfx/sparkle.mid","/sfx/win.mid","/sfx/lose.mid","/sfx/happy.mid","/sfx/anino.mid"};
      
      // The lists are assigned in order, so an exception part way leaves every later list null;
      // the catch only logs and returns.
      try
	    {
	    	 System.out.println("Loading body parts");
		    
      head[0]          = new PaletteSprite("/CRITTER/BODY/head.png",(byte)0);
      body[0]          = new PaletteSprite("/CRITTER/BODY/body.png",(byte)0);
      leftArm[0]       = new PaletteSprite("/CRITTER/BODY/left_arm.png",(byte)0,true,true);
      // The right arm and right leg reuse the left-side images. The legs differ in their mirror
      // flag; both arms keep all four frames, and the caller picks the flipped ones for one side.
      rightArm[0]      = new PaletteSprite("/CRITTER/BODY/left_arm.png",(byte)0,true,true);
      leftLeg[0]       = new PaletteSprite("/CRITTER/BODY/left_leg.png",(byte)0,true);
      rightLeg[0]       = new PaletteSprite("/CRITTER/BODY/left_leg.png",(byte)0);
      eyes  = GameUtil.loadEntries("/lists/eyes.txt");
      brows  = GameUtil.loadEntries("/lists/brows.txt");
      hairs  = GameUtil.loadEntries("/lists/hairs.txt");
      mouths  = GameUtil.loadEntries("/lists/mouths.txt");
      etc  = GameUtil.loadEntries("/lists/etc.txt");
      pants  = GameUtil.loadEntries("/lists/pants.txt");
      pantLegs  = GameUtil.loadEntries("/lists/pantleg.txt");
      tops  = GameUtil.loadEntries("/lists/tops.txt");
      shoes  = GameUtil.loadEntries("/lists/shoes.txt");
      sleeves  = GameUtil.loadEntries("/lists/sleeves.txt");
      accessories  = GameUtil.loadEntries("/lists/accessories.txt");
      pets  = GameUtil.loadEntries("/lists/pets.txt");
      wardrobe  = GameUtil.loadEntries("/lists/wardrobe.txt");
      mainScreen = GameUtil.loadEntries("/lists/mainscreen.txt");
      
      
      
      	    System.out.println("Done loading body parts");

	    }catch(Exception ex){
		 System.err.println("Error in loading");
		 
		 return;
	    }

    }
    
    // Only one head exists, so the index is not used
    public static Sprite getHead(int ndx) {
      if(0>head.length)return null;
      
      
      // The image is read only on the first request; later calls skip the load and return the
      // frame directly.
      if(!head[0].isLoaded())head[0].load();
      return head[0].frame;
    }
    
    public static Sprite getBody(int ndx) {
      if(0>body.length)return null;
      
      if(!body[0].isLoaded())body[0].load();
      
      return body[0].frame;
      
    }

    /**
     * ndx is ignored. isLeft chooses the arm, and frame picks the frame.
     */
    public static Sprite getArm(int ndx,boolean isLeft,int frame) {
      if(0>leftArm.length)return null;
      
      
      if(isLeft) {
        if(!leftArm[0].isLoaded())leftArm[0].load();
        
        // setFrame runs on every call, so the arm entry keeps whatever frame was last requested.
        leftArm[0].setFrame(frame);
        return leftArm[0].frame;
      } else {
        if(!rightArm[0].isLoaded())rightArm[0].load();
        rightArm[0].setFrame(frame);
        return rightArm[0].frame;
      }
      
    }

    /**
     * Takes no frame, unlike getArm; each side's entry is loaded on first use and returned as is.
     */
    public static Sprite getLeg(int ndx,boolean isLeft) {
      if(0>leftLeg.length)return null;
      
      
      if(isLeft) {
        if(!leftLeg[0].isLoaded())leftLeg[0].load();
        return leftLeg[0].frame;
      } else {
        if(!rightLeg[0].isLoaded())rightLeg[0].load();
        return rightLeg[0].frame;
      }
    }

    public static Sprite getEyes(int ndx) {
      // Only the upper bound is checked, so ndx must be at least zero; an index past the end
      // returns null.
      if(eyes.length<=ndx)return null;
      
      if(!eyes[ndx].isLoaded())eyes[ndx].load();
      
      return eyes[ndx].frame;
    }
    
    public static Sprite getHair(int ndx,int frame) {
      if(hairs.length<=ndx)return null;
      
      // Of these getters, only getHair also turns away a negative index with null.
      if(ndx<0)return null;
      
      if(!hairs[ndx].isLoaded())hairs[ndx].load();
      
      hairs[ndx].setFrame(frame);
      
      return hairs[ndx].frame;
    }
    
    public static Sprite getMouth(int ndx) {
      if(mouths.length<=ndx)return null;
      
      if(!mouths[ndx].isLoaded())mouths[ndx].load();
      return mouths[ndx].frame;
    }
    
    public static Sprite getEtc(int ndx) {
      if(etc.length<=ndx)return null;
      
      if(!etc[ndx].isLoaded())etc[ndx].load();
      return etc[ndx].frame;
    }
    
    public static Sprite getPants(int ndx) {
      if(pants.length<=ndx)return null;
      
      if(!pants[ndx].isLoaded())pants[ndx].load();
      return pants[ndx].frame;
    }

    public static Sprite getPantLeg(int ndx,int frame) {
      if(pantLegs.length<=ndx)return null;
      
      if(!pantLegs[ndx].isLoaded())pantLegs[ndx].load();
      pantLegs[ndx].setFrame(frame);
      return pantLegs[ndx].frame;
    }
    
    public static Sprite getTop(int ndx) {
      if(tops.length<=ndx)return null;
      
      if(!tops[ndx].isLoaded())tops[ndx].load();
      return tops[ndx].frame;
    }


    
    

    public static Sprite getShoe(int ndx,int frame) {
      if(shoes.length<=ndx)return null;
      
      if(!shoes[ndx].isLoaded())shoes[ndx].load();
      shoes[ndx].setFrame(frame);
      return shoes[ndx].frame;
    }
    
    public static Sprite getAccessory(int ndx) {
      // Uses palette frame 0 for the plain accessory.
      return getAccessoryWithColor(ndx,0);
    }
    
    public static Sprite getAccessoryWithColor(int ndx,int color) {
      if(accessories.length<=ndx)return null;
      
      if(!accessories[ndx].isLoaded())accessories[ndx].load();
      accessories[ndx].setFrame(color);
      return accessories[ndx].frame;
    }



    
    public static Sprite getBrow(int ndx) {
      if(brows.length<=ndx)return null;
      
      if(!brows[ndx].isLoaded())brows[ndx].load();
      return brows[ndx].frame;
    }

    public static Sprite getSleeve(int ndx,int frame) {

      // Type codes go through getPartList: 9 picks sleeves, 15 accessories and 17 pets.
      return getPart(ndx,(byte)9,frame);
    }

    public static Sprite getHandItem(int ndx) {

      return getPart(ndx,(byte)15,0);
    }

    public static Sprite getPet(int ndx, int palette) {

      return getPart(ndx,(byte)17,palette);
    }

    /**
     * Shared lookup for type-coded parts. It returns null for an unknown type or an index past the
     * end; otherwise it loads the entry if needed and sets the palette frame before returning the
     * frame.
     */
    private static Sprite getPart(int ndx,byte type,int palette) {
      PaletteSprite[] parts =getPartList(type);
      if(parts==null) return null;

      if(parts.length<=ndx)return null;
      
      if(!parts[ndx].isLoaded())parts[ndx].load();
      parts[ndx].setFrame(palette);
      return parts[ndx].frame;
    }

    public static void setPartValue(int ndx, byte type, int value)
    {
      PaletteSprite[] parts =getPartList(type);

      if(parts==null) return;
      if(parts.length<=ndx)return;
      // load is not called first, so this can run on an entry that has not been loaded yet.
      parts[ndx].setPalette(value);
    }

    public static boolean isPartVisible(int ndx, byte type)
    {
      PaletteSprite[] parts =getPartList(type);

      if(parts==null) return false;
      if(parts.length<=ndx)return false;

      // Reports the entry's ready field rather than isLoaded.
      return parts[ndx].ready;
    }


    /**
     * These type codes differ from the Item.type numbering in useItem and updateItem: here 8 is
     * tops and 9 sleeves, while there 7 is tops and 8 and 9 are sleeves. Hairs, mouths, head, arms
     * and legs have no code here, and any value not listed returns null.
     */
    private static PaletteSprite[] getPartList(byte type)
    {
      PaletteSprite[] parts=null;
      switch (type)
      {
        case 9:
          parts = sleeves;
        break;
        case 14:
        case 15:
          parts = accessories;
        break;
        case 8:
          parts = tops;
        break;
        case 4:
          parts = eyes;
        break;
        case 5:
          parts = brows;
        break;
        case 16:
          parts = etc;
        break;
        case 10:
          parts = pants;
        break;
        case 11:
          parts = pantLegs;
        break;
        case 17:
          parts = pets;
        break;
        case 12:
          parts = shoes;
        break;
        case 1:
          parts = body;
        break;
      }
      return parts;
    }
    
    
  public static void equip(Item item)
  {
    updateItem(item,true);
  }
  public static void unequip(Item item)
  {
    updateItem(item,false);
  }

  /**
   * Example: an item with type 9 and id 2 uses sleeves[2] if sleeves has at least 3 entries,
   * loading it if needed and then calling rotate. A type outside 0 to 14 leaves parts null and
   * does nothing.
   */
  public static void useItem(Item item)
  {

    PaletteSprite parts[]=null;
    switch (item.type)
    {
      case 0:
          parts = hairs;
      break;
      case 8: 
      case 9:
          parts = sleeves;
      break;
      
      case 3:
      case 4:
      case 5:
      case 6: 
      case 10:
          parts = accessories;
      break;

      case 7: 
          parts = tops;
      break;

      case 2: 
          parts = mouths;
      break;
      
      case 11: 
          parts = pants;
      break;
      case 12: 
          parts = pantLegs;
      break;


      case 13:
          parts = shoes;
      break;

      case 1:
          parts = brows;
      break;

      case 14: 
          parts = accessories;
      break;
      
      default:
      break;
    }

    
    if(parts!=null&&(item.id<parts.length)) //Check part indices for valid values
    {
      if(!parts[item.id].isLoaded())parts[item.id].load();
      parts[item.id].rotate();
    }


  }

    /**
     * Uses the same type table as useItem. With load true it loads the entry only if not loaded;
     * with false it unloads only if loaded, so repeated equip or unequip calls do nothing extra.
     */
    private static void updateItem(Item item,boolean load)
    {

    PaletteSprite parts[]=null;
    switch (item.type)
    {
      case 0:
          parts = hairs;
      break;
      case 8: 
      case 9:
          parts = sleeves;
      break;
      
      case 3:
      case 4:
      case 5:
      case 6: 
      case 10:
          parts = accessories;
      break;

      case 7: 
          parts = tops;
      break;

      case 2: 
          parts = mouths;
      break;
      
      case 11: 
          parts = pants;
      break;
      case 12: 
          parts = pantLegs;
      break;


      case 13:
          parts = shoes;
      break;

      case 1:
          parts = brows;
      break;

      case 14: 
          parts = accessories;
      break;
      
      default:
      break;
    }

    
    if(parts!=null&&(item.id<parts.length)) //Check part indices for valid values
    {
      if(!load) {
        if(parts[item.id].isLoaded())parts[item.id].unload();
      } else {
        if(!parts[item.id].isLoaded())parts[item.id].load();
      }

    }


    }


  /**
   * Always unloads etc entries 0–2 and 6–12 (i+6 for i 0..6) and keeps 3–5, then loads or unloads
   * the main screen sprites as load says. etc needs at least 13 entries.
   */
  public static void updateMainScreen(boolean load)
  {
    
    int i=0;
    
    for(i=0;i<3;i++)
    {
        etc[i].unload();
    }
    
    for(i=0;i<7;i++)
    {
        etc[i+6].unload();
    }
    
    // Each main screen entry is switched only when its state differs from load, as in
    // updateWardrobe.
    for(i=0;i<mainScreen.length;i++)
    {
      if(load)
      {
        if(!mainScreen[i].isLoaded())
          mainScreen[i].load();
      }else if(mainScreen[i].isLoaded())
        mainScreen[i].unload();
    }
    
    return;
  }


    public static void updateWardrobe(boolean load)
    {
      // Returns quietly if load never filled wardrobe; updateMainScreen has no such guard for etc
      // or mainScreen.
      if(wardrobe==null) return;
      
      int i=0;
      
      for(i=0;i<wardrobe.length;i++)
      {
        if(load)
        {
          if(!wardrobe[i].isLoaded())
            wardrobe[i].load();
        }else
        {
          if(wardrobe[i].isLoaded())
            wardrobe[i].unload();
        }
      }
      
      
      return;
    }

    public static void drawMenuButton(Graphics g,int left,int top,int anchors,int width)
    {
        // Passes etc entries 17, 18 and 19 to GameUtil.drawSegmentedBar, so etc must hold at least
        // 20 entries.
        GameUtil.drawSegmentedBar(g,left,top,width,anchors,etc[17],etc[18],etc[19]);
      return;
    
    }


}
