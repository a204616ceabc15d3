/*
 * Adapts GameRoom.UserResourcesLoadedListener to a DelegateCallbackOO. Each onUserResourcesLoaded
 * call passes the room and user to delegate.call inside Sync.run and then logs the profiler.
 * Identity comes from the integer given to the constructor, so two instances built with the same
 * integer are equal and hash alike.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackOO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameRoomUserResourcesLoadedListenerOnUserResourcesLoadedUnity implements GameRoom.UserResourcesLoadedListener {

  public static final Logger logger = LoggerFactory.getLogger(GameRoom.UserResourcesLoadedListener.class);

  private int hashCode;
  private DelegateCallbackOO delegate;

  public GameRoomUserResourcesLoadedListenerOnUserResourcesLoadedUnity(int hashCode, DelegateCallbackOO delegate) {
      this.hashCode = hashCode;
      this.delegate = delegate;
  }

  @Override
  public int hashCode() {
      return hashCode;
  }

  @Override
  public boolean equals(Object o) {
    // Equality requires the exact same runtime class and the same stored integer. The delegate is
    // not compared.
    return this == o || (o != null && getClass() == o.getClass() && hashCode == ((GameRoomUserResourcesLoadedListenerOnUserResourcesLoadedUnity) o).hashCode);
  }

  @Override
  public void onUserResourcesLoaded(final GameRoom room, final User user) {
    Profiler profiler = new Profiler("GameRoomUserResourcesLoadedListenerOnUserResourcesLoadedUnity.onUserResourcesLoaded", logger.isTraceEnabled());
    // Uses Sync.run, whereas the static Sync wrapper classes in this package use
    // Sync.runOnUIThread.
    Sync.run(new Sync.Func<Void, RuntimeException>() {
        @Override
        public Void apply() throws RuntimeException {
            delegate.call(room, user);
            return null;
        }
    }, RuntimeException.class, profiler);
    profiler.log(logger);
  }
  
  public DelegateCallbackOO getDelegate() {
      return delegate;
  }
  
}
