/*
 * Starts transitions on a scene root in two phases. beginDelayedTransition marks the root pending,
 * calls runTransition, then registers a TransitionAttachListener. On the root's next pre-draw the
 * listener adds the transition to that root's running list; if the root detaches first, it clears
 * the pending mark instead. Running transitions are kept per thread in a weakly held map keyed by
 * ViewGroup. pendingGroups is static and shared by every caller.
 */
package android.support.transition;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class TransitionManager
{
  /**
   * Used whenever beginDelayedTransition receives a null transition; the static block sets it to
   * an AutoTransition.
   */
  private static Transition defaultTransition;
  /**
   * Holds roots from beginDelayedTransition until their first pre-draw or detach, so a second call
   * on the same root before then does nothing.
   */
  private static ArrayList<ViewGroup> pendingGroups = new ArrayList();
  /**
   * Each thread gets its own map; once the garbage collector clears the reference,
   * getRunningTransitions installs a new empty map and the old lists are lost.
   */
  private static ThreadLocal<WeakReference<android.support.v4.f.a_2<ViewGroup, ArrayList<Transition>>>> runningTransitionsCache = new ThreadLocal();

  static
  {
    defaultTransition = new AutoTransition();
  }

  /**
   * Returns the cached map, or creates, stores and returns a new one if none exists or it was
   * collected.
   */
  static android.support.v4.f.a_2<ViewGroup, ArrayList<Transition>> getRunningTransitions()
  {
    WeakReference cacheRef = runningTransitionsCache.get();
    if ((cacheRef == null) || (cacheRef.get() == null))
    {
      android.support.v4.f.a_2 map = new android.support.v4.f.a_2();
      cacheRef = new WeakReference(map);
      runningTransitionsCache.set(cacheRef);
    }
    return (android.support.v4.f.a_2)cacheRef.get();
  }

  public static void beginDelayedTransition(ViewGroup sceneRoot, Transition transition)
  {
    // Both conditions must hold, so an already pending root or one failing s.z makes the whole
    // call a no-op.
    if ((!pendingGroups.contains(sceneRoot)) && (android.support.v4.view.s.z(sceneRoot)))
    {
      pendingGroups.add(sceneRoot);
      if (transition == null)
        transition = defaultTransition;
      // Only the value returned by j() is used from here on, never the argument itself.
      Transition transitionCopy = transition.j();
      runTransition(sceneRoot, transitionCopy);
      aa.a(sceneRoot, null);
      addListeners(sceneRoot, transitionCopy);
    }
  }

  private static void runTransition(ViewGroup sceneRoot, Transition transition)
  {
    // Calls c on every transition already running on the root, then a(sceneRoot, true) on the new
    // one, then a() on the object aa.a returns if it is non-null.
    ArrayList runningTransitions = (ArrayList)getRunningTransitions().get(sceneRoot);
    if ((runningTransitions != null) && (runningTransitions.size() > 0))
    {
      Iterator iterator = runningTransitions.iterator();
      while (iterator.hasNext())
        ((Transition)iterator.next()).c(sceneRoot);
    }
    if (transition != null)
      transition.a(sceneRoot, true);
    aa scene = aa.a(sceneRoot);
    if (scene != null)
      scene.a();
  }

  private static void addListeners(ViewGroup sceneRoot, Transition transition)
  {
    if ((transition == null) || (sceneRoot == null))
      return;
    // One object serves both callbacks, so whichever fires first can unregister both.
    TransitionAttachListener listener = new TransitionAttachListener(transition, sceneRoot);
    sceneRoot.addOnAttachStateChangeListener(listener);
    sceneRoot.getViewTreeObserver().addOnPreDrawListener(listener);
  }

  private static class TransitionAttachListener
    implements View.OnAttachStateChangeListener, ViewTreeObserver.OnPreDrawListener
  {
    Transition mTransition;
    ViewGroup mSceneRoot;

    TransitionAttachListener(Transition transition, ViewGroup sceneRoot)
    {
      this.mTransition = transition;
      this.mSceneRoot = sceneRoot;
    }

    private void removeListeners()
    {
      this.mSceneRoot.getViewTreeObserver().removeOnPreDrawListener(this);
      this.mSceneRoot.removeOnAttachStateChangeListener(this);
    }

    public void onViewAttachedToWindow(View view)
    {
    }

    public void onViewDetachedFromWindow(View view)
    {
      removeListeners();
      // Detaching un-pends the root without adding this transition to the running list.
      TransitionManager.pendingGroups.remove(this.mSceneRoot);
      ArrayList runningTransitions = (ArrayList)TransitionManager.getRunningTransitions().get(this.mSceneRoot);
      if ((runningTransitions != null) && (runningTransitions.size() > 0))
      {
        Iterator iterator = runningTransitions.iterator();
        while (iterator.hasNext())
          ((Transition)iterator.next()).d(this.mSceneRoot);
      }
      this.mTransition.b(true);
    }

    public boolean onPreDraw()
    {
      removeListeners();
      // The result of remove decides whether any work is done.
      if (TransitionManager.pendingGroups.remove(this.mSceneRoot))
      {
        final android.support.v4.f.a_2 runningTransitions = TransitionManager.getRunningTransitions();
        ArrayList sceneTransitions = (ArrayList)runningTransitions.get(this.mSceneRoot);
        ArrayList previousTransitions = null;
        if (sceneTransitions == null)
        {
          sceneTransitions = new ArrayList();
          runningTransitions.put(this.mSceneRoot, sceneTransitions);
        }
        else if (sceneTransitions.size() > 0)
        {
          // snapshot of the transitions that were already running before this one
          previousTransitions = new ArrayList(sceneTransitions);
        }
        // Added after the snapshot, so previousTransitions never contains this transition.
        sceneTransitions.add(this.mTransition);
        // The callback edits the map captured above, even if the thread's cache has since been
        // replaced.
        this.mTransition.a(new ad()
        {
          public void a(Transition transition)
          {
            ((ArrayList)runningTransitions.get(TransitionManager.TransitionAttachListener.this.mSceneRoot)).remove(transition);
          }
        });
        this.mTransition.a(this.mSceneRoot, false);
        if (previousTransitions != null)
        {
          Iterator iterator = previousTransitions.iterator();
          while (iterator.hasNext())
            ((Transition)iterator.next()).d(this.mSceneRoot);
        }
        this.mTransition.a(this.mSceneRoot);
      }
      // Returning true lets the pending draw go ahead.
      return true;
    }
  }
}
