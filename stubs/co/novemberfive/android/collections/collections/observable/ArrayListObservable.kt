// Stand-in for the observable list: here a plain ArrayList copy of the items.
package co.novemberfive.android.collections.collections.observable

class ArrayListObservable<T>(items: List<T>) : ArrayList<T>(items)
