// Stand-in for November Five's bindable row view interface.
package co.novemberfive.android.collections.bindable.view

interface IBindableView<T> {
    fun bind(model: T)
}
