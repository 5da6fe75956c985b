package game;

//////////////////////////////////////////
// The CountdownTimer object tracks a running timer for the application

public final class CountdownTimer  {
  
  
  private long LastTickTime;    //The last time we refreshed our counter
  public long ElapsedTime;    //How much time has passed since the timer was set
  private long TotalTime;   
  public boolean Expired;
  
  /**
   * reset() must run before the first tick(). With LastTickTime still 0, a tick adds the whole
   * clock value and expires at once.
   */
  public CountdownTimer(long newtime)
  {
    ElapsedTime=0;    
    LastTickTime=0;
    
    TotalTime=newtime;
    Expired=false;
  }

  public final void tick()  //Update the time left. The running time always ticks forward
  {
      
   ElapsedTime+=System.currentTimeMillis()-LastTickTime;    
   
   LastTickTime=System.currentTimeMillis();
   
   // Once set, Expired stays true until reset().
   if(ElapsedTime>=TotalTime)
   {
     Expired=true;
   
   }
   
  }

  public final void reset()  //Restart the timer from zero
  {
   ElapsedTime=0;    
   LastTickTime=System.currentTimeMillis();
   Expired=false;
  }


  
  public final int getSecondsRemaining()
  {
    // Goes negative once the time is used up. Integer division truncates toward zero, so 61500 ms
    // gives 61 and -500 ms gives 0.
    int timeleft=(int)Math.floor(TotalTime-ElapsedTime);
    
    return timeleft/1000; //Convert milliseconds to seconds
  }
  
  /**
   * Two-digit minutes: 125 s gives "02". Values of 10 minutes and above are not padded.
   */
  public static String formatMinutes(int seconds)
  {
    int minutes=seconds/60;
    
    return minutes<10?("0"+(minutes)):(minutes+"");
  }

  public static String formatSeconds(int seconds)
  {
    // Seconds within the minute: 125 gives "05".
    seconds=seconds%60;
    return seconds<10?("0"+(seconds)):(seconds+"");
   
  }
  
}
