/*
 * Lists purchasable credit packages from the billing manager, one row per ProductInfo, and reports
 * taps to a BuyClickListener. loadProducts copies the products into the adapter's own list, and
 * getItemCount and bindProduct read that list by position. Each row shows the credit amount and
 * the selling price, plus a percentage-off label when the discount is large enough. It also shows
 * a struck-through original price when that price differs, and a hot marker.
 */
package adapter;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import holder.BaseViewHolder;

import net.whatscall.freecall.R;

import app.billing.BillingManager;
import app.billing.ProductInfo;
import app.device.StringUtil;

public class CreditsAdapter extends RecyclerView.Adapter {

    /**
     * Receives the tapped position together with the product stored at that position in the
     * adapter's list.
     */
    static public interface BuyClickListener {
        void onBuyClick(int position, ProductInfo product);
    }

    class PurchaseViewHolder extends BaseViewHolder implements View.OnClickListener {
        public PurchaseViewHolder(View view){
            super(view);
            view.setOnClickListener(this);
            // The whole row and its buy button share the same onClick, so a tap on either reports
            // the same product.
            getView(R.id.buy_now_btn).setOnClickListener(this);
        }

        @Override
        public void onClick(View view){
            if(listener != null){
                int pos = getAdapterPosition();
                listener.onBuyClick(pos, items.get(pos));
            }
        }
    }

    /**
     * Starts empty, so the list shows no rows until loadProducts runs.
     */
    private List<ProductInfo> items = new ArrayList<ProductInfo>();
    private BuyClickListener listener = null;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder, which builds only PurchaseViewHolder, so
        // this cast matches.
        bindProduct((PurchaseViewHolder) holder, position);
    }

    public void loadProducts(){
        BillingManager billingMgr = BillingManager.peekInstance();
        // Appends the billing manager's products to the current items; notifyDataSetChanged then
        // redraws every row.
        items.addAll(billingMgr.getProducts());
        notifyDataSetChanged();
    }

    public void bindProduct(PurchaseViewHolder holder, int position){
        ProductInfo product = items.get(position);
        holder.setText(R.id.product_credits, StringUtil.numberThreeInOne(product.credits));
        holder.setText(R.id.product_selling_price, product.price);
        // discount is taken as the fraction of the price that is paid. Example: 0.8 rounds to 80
        // and gives 20, shown as "20% off"; 0.97 gives 3, which is below 5, so no label is
        // written.
        long discount = 100 - Math.round(product.discount * 100);
        if(discount >= 5) {
            holder.setText(R.id.price_off, discount + "% off");
        }
        // The original price is shown only when discount is not 1.0, the formatted price is
        // non-empty, and it differs from the selling price. Otherwise the view is made INVISIBLE,
        // so it keeps its space in the layout.
        if(product.discount != 1.0 && product.formattedPrice.length() != 0 && !product.price.equals(product.formattedPrice)) {
            holder.setText(R.id.product_original_price, product.formattedPrice);
        } else {
            holder.setVisibility(R.id.product_original_price, View.INVISIBLE);
        }

        if(product.hot){
            holder.setVisibility(R.id.hot_flag_img, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.hot_flag_img, View.INVISIBLE);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public PurchaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.purchase_credits_list_item, parent, false);

        PurchaseViewHolder vh = new PurchaseViewHolder(itemView);
        TextView originalProductPriceView = itemView.findViewById(R.id.product_original_price);
        // The strike-through is set once, when the view is created, because in every row this view
        // holds the original price.
        originalProductPriceView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        return vh;
    }

    /**
     * Replaces any previous listener; with null, onClick reports nothing.
     */
    public void setOnBuyClickListener(BuyClickListener listener){
        this.listener = listener;
    }
}
