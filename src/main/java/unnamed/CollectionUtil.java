/*
 * Null-tolerant checks on raw lists, where a null list counts as empty and has size zero.
 */
package unnamed;

import java.util.List;

public class CollectionUtil {

	public static boolean isNotEmpty(List coll){
		return coll != null && !coll.isEmpty();
	}

	public static boolean isEmpty(List coll){
		return !isNotEmpty(coll);
	}

	public static int sizeOf(List coll){		
		return coll == null ? 0 : coll.size();
	}
	
	/**
	 * Stops at the first non-null element, so null, empty or all-null lists give false.
	 */
	public static boolean hasNonNullElement(List coll) {
		boolean res = false;
		if(!isEmpty(coll)){
            for (Object key : coll) {
                if (key != null) {
                    res = true;
                    break;
                }
            }
		}		
		return res;
	}
}
