package android.support.transition;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class TransitionManager
{
  private static Transition defaultTransition;
  private static ArrayList<ViewGroup> pendingGroups = new ArrayList();
  /**
   * Kept per thread behind a WeakReference so the map can be collected when nothing else holds it;
   * getRunningTransitions then starts an empty one.
   */
  private static ThreadLocal<WeakReference<android.support.v4.f.a_2<ViewGroup, ArrayList<Transition>>>> runningTransitionsCache = new ThreadLocal();

  static
  {
    defaultTransition = new AutoTransition();
  }

  static android.support.v4.f.a_2<ViewGroup, ArrayList<Transition>> getRunningTransitions()
  {
    WeakReference localWeakReference = (WeakReference)runningTransitionsCache.get();
    // A missing or collected map is replaced by a fresh empty one, so transitions tracked in the
    // lost map are no longer found here.
    if ((localWeakReference == null) || (localWeakReference.get() == null))
    {
      android.support.v4.f.a_2 localMap = new android.support.v4.f.a_2();
      localWeakReference = new WeakReference(localMap);
      runningTransitionsCache.set(localWeakReference);
    }
    return (android.support.v4.f.a_2)localWeakReference.get();
  }

  public static void beginDelayedTransition(ViewGroup paramViewGroup, Transition paramTransition)
  {
    // A root already waiting for its pre-draw is skipped, so repeated calls before the next frame
    // start only the first transition.
    if ((!pendingGroups.contains(paramViewGroup)) && (android.support.v4.view.s.z(paramViewGroup)))
    {
      pendingGroups.add(paramViewGroup);
      if (paramTransition == null)
        paramTransition = defaultTransition;
      Transition localTransition = paramTransition.j();
      runTransition(paramViewGroup, localTransition);
      aa.a(paramViewGroup, null);
      addListeners(paramViewGroup, localTransition);
    }
  }

  private static void runTransition(ViewGroup paramViewGroup, Transition paramTransition)
  {
    ArrayList localArrayList1 = (ArrayList)getRunningTransitions().get(paramViewGroup);
    if ((localArrayList1 != null) && (localArrayList1.size() > 0))
    {
      Iterator localIterator = localArrayList1.iterator();
      while (localIterator.hasNext())
        ((Transition)localIterator.next()).c(paramViewGroup);
    }
    if (paramTransition != null)
      paramTransition.a(paramViewGroup, true);
    aa localScene = aa.a(paramViewGroup);
    if (localScene != null)
      localScene.a();
  }

  private static void addListeners(ViewGroup paramViewGroup, Transition paramTransition)
  {
    if ((paramTransition == null) || (paramViewGroup == null))
      return;
    // One object serves both callbacks, so whichever fires first unregisters both.
    TransitionAttachListener localTransitionAttachListener = new TransitionAttachListener(paramTransition, paramViewGroup);
    paramViewGroup.addOnAttachStateChangeListener(localTransitionAttachListener);
    paramViewGroup.getViewTreeObserver().addOnPreDrawListener(localTransitionAttachListener);
  }

  private static class TransitionAttachListener
    implements View.OnAttachStateChangeListener, ViewTreeObserver.OnPreDrawListener
  {
    Transition mTransition;
    ViewGroup mSceneRoot;

    TransitionAttachListener(Transition paramTransition, ViewGroup paramViewGroup)
    {
      this.mTransition = paramTransition;
      this.mSceneRoot = paramViewGroup;
    }

    private void removeListeners()
    {
      this.mSceneRoot.getViewTreeObserver().removeOnPreDrawListener(this);
      this.mSceneRoot.removeOnAttachStateChangeListener(this);
    }

    public void onViewAttachedToWindow(View paramView)
    {
    }

    public void onViewDetachedFromWindow(View paramView)
    {
      removeListeners();
      // Dropping the root from pendingGroups makes a later onPreDraw skip starting the transition.
      TransitionManager.pendingGroups.remove(this.mSceneRoot);
      ArrayList localArrayList = (ArrayList)TransitionManager.getRunningTransitions().get(this.mSceneRoot);
      if ((localArrayList != null) && (localArrayList.size() > 0))
      {
        Iterator localIterator = localArrayList.iterator();
        while (localIterator.hasNext())
          ((Transition)localIterator.next()).d(this.mSceneRoot);
      }
      this.mTransition.b(true);
    }

    public boolean onPreDraw()
    {
      // Unregistered at once so this body runs a single time per beginDelayedTransition call.
      removeListeners();
      // Proceeds only if the root was still pending; after a detach this call does nothing more.
      if (TransitionManager.pendingGroups.remove(this.mSceneRoot))
      {
        final android.support.v4.f.a_2 runningTransitions = TransitionManager.getRunningTransitions();
        ArrayList localArrayList1 = (ArrayList)runningTransitions.get(this.mSceneRoot);
        ArrayList localArrayList2 = null;
        if (localArrayList1 == null)
        {
          localArrayList1 = new ArrayList();
          runningTransitions.put(this.mSceneRoot, localArrayList1);
        }
        else if (localArrayList1.size() > 0)
        {
          // snapshot of the transitions that were already running before this one
          localArrayList2 = new ArrayList(localArrayList1);
        }
        localArrayList1.add(this.mTransition);
        this.mTransition.a(new ad()
        {
          // The captured runningTransitions keeps the map strongly reachable while this callback
          // is held, so the weak cache cannot drop it here.
          public void a(Transition paramAnonymousTransition)
          {
            ((ArrayList)runningTransitions.get(TransitionManager.TransitionAttachListener.this.mSceneRoot)).remove(paramAnonymousTransition);
          }
        });
        this.mTransition.a(this.mSceneRoot, false);
        // Walks the snapshot, not the live list, so the transition just added is left out.
        if (localArrayList2 != null)
        {
          Iterator localIterator = localArrayList2.iterator();
          while (localIterator.hasNext())
            ((Transition)localIterator.next()).d(this.mSceneRoot);
        }
        this.mTransition.a(this.mSceneRoot);
      }
      // Returning true lets the pending frame draw.
      return true;
    }
  }
}
