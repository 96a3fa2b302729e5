/*
 * Static helpers over support FragmentManagers: removing all fragments, adding one tagged with its
 * class's simple name, and lookup and popping through a parent fragment's child manager.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentUtil {

	private FragmentUtil() {
	}

	public static void removeAllFragments(FragmentManager fragmentManager) {
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// getFragments may return null, and the transaction begun above is then left uncommitted.
		if (null != fragmentManager.getFragments()) {
			for (Fragment fragment : fragmentManager.getFragments()) {
				fragmentTransaction.remove(fragment);
			}

			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	public static Fragment findChildFragmentByTag(Fragment parentFragment, String tag) {
		return parentFragment.getChildFragmentManager().findFragmentByTag(tag);
	}

	public static void popChildBackStack(Fragment parentFragment, String tag) {
		// The tag is a back-stack entry name, and that entry and every entry above it are popped
		// at once; addFragment adds no back-stack entry.
		parentFragment.getChildFragmentManager().popBackStackImmediate(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	public static void addFragment(FragmentManager fragmentManager, Fragment toFragment, int containerViewId) {
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// Two instances of one class get the same tag, and commit runs asynchronously.
		fragmentTransaction.add(containerViewId, toFragment, toFragment.getClass().getSimpleName()).commit();
	}
}
