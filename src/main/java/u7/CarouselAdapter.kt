/*
 * Lists catalog product names in a RecyclerView and narrows them by a search query. Android's
 * Filter runs performFiltering on a worker thread over products, then runs publishResults on the
 * main thread, which swaps shownProducts and redraws every row. shownProducts starts as all
 * products and changes only when a filter publishes, so updateProducts shows nothing new until the
 * next filter runs.
 */
package u7

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import com.telbeza.Lonestar.lpnnotes.R
import com.telbeza.lonestar.repository.models.Product

class CarouselAdapter(private val context: Context, private var products: Array<Product>) :
    RecyclerView.Adapter<CarouselAdapter.ViewHolder>(), Filterable {
    private var shownProducts = products.toList()

    class ViewHolder(val nameView: TextView) : RecyclerView.ViewHolder(nameView)

    /**
     * The item layout's root must be a TextView, or this cast throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_carousel, parent, false) as TextView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.nameView.text = shownProducts[position].name
    }

    override fun getItemCount() = shownProducts.size

    // The products that the next filter starts from.
    fun updateProducts(products: Array<Product>) {
        this.products = products
    }

    // Keeps the products whose name holds the query, case-insensitive; an empty query keeps all. One filter
    // serves every query, so a newer query replaces a pending one and results can't arrive out of order.
    private val productFilter = object : Filter() {
        override fun performFiltering(query: CharSequence?) =
            FilterResults().apply { values = products.filter { it.name.contains(query ?: "", true) } }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(query: CharSequence?, results: FilterResults) {
            shownProducts = results.values as List<Product>
            notifyDataSetChanged()
        }
    }

    override fun getFilter() = productFilter
}
