/*
 * Shows pending-delivery orders in a RecyclerView, choosing one of two cards per item from its
 * platform field. iOS orders get a reminder card, and all others get a detail card with an
 * optional repay button. Repay clicks are pushed as RepayAction events into a PublishSubject that
 * the owner supplies through bindSubject, which must happen before any click. The owner changes
 * the list with updateRefundDetailsList or removeItem, and each of these redraws the whole list.
 */
package com.xd.intl.payment.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xd.intl.common.utils.Res;
import com.xd.intl.payment.PaymentResources;
import com.xd.intl.payment.entities.RefundDetails;
import com.xd.intl.payment.entities.XDGOrderInfo;
import com.xd.intl.payment.models.RepayAction;

import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * 待发货订单列表适配器
 */
public class RefundListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes returned by getItemViewType and checked again in onCreateViewHolder.
     */
    public static int ANDROID_REFUND_CARD = 1;
    public static int IOS_REFUND_CARD = 2;
    private PublishSubject<RepayAction> eventsSubject;

    /**
     * Starts empty, so getItemCount returns 0 before any data is set. A list passed to the
     * constructor or to updateRefundDetailsList is kept by reference, so later removals change
     * that same list.
     */
    List<RefundDetails> data = new ArrayList<>();

    public RefundListAdapter() {
    }

    public RefundListAdapter(List<RefundDetails> data) {
        this.data = data;
    }

    private void renderAndroidRefundCard(RefundViewHolder refundViewHolder, final RefundDetails refundDetails) {
        refundViewHolder.orderIdTextView.setText("ID " + refundDetails.tradeNo);
        refundViewHolder.priceTextView.setText(refundDetails.price);
        // Only a supplyStatus of 1 shows the repay button. The else branch hides it again, because
        // a recycled holder may still show it from an earlier item.
        if (1 == refundDetails.supplyStatus) {
            refundViewHolder.repayTextView.setText(Res.getStringValue(refundViewHolder.itemView.getContext(), "tds_refund_action"));
            refundViewHolder.repayTextView.setVisibility(View.VISIBLE);
        } else {
            refundViewHolder.repayTextView.setVisibility(View.GONE);
        }

        // The listener is replaced on every bind so it captures this item's details. If
        // bindSubject was never called, eventsSubject is null and the click fails.
        refundViewHolder.repayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventsSubject.onNext(new RepayAction(refundDetails));
            }
        });
    }


    private void renderIOSRefundRemindCard(IOSRefundViewHolder iosRefundViewHolder) {
        iosRefundViewHolder.iosRemindTextView.setText(Res.getStringValue(iosRefundViewHolder.itemView.getContext(), "tds_refund_ios_pay_tip"));
    }

    public void bindSubject(PublishSubject<RepayAction> eventsSubject) {
        this.eventsSubject = eventsSubject;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // platform 为 1 表示 iOS 订单
        if (data.get(position).platform == 1) {
            return IOS_REFUND_CARD;
        } else {
            // Any platform value other than 1, including 0, gets the Android card.
            return ANDROID_REFUND_CARD;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RefundDetails refundDetails = data.get(position);

        // Chooses the renderer by holder class rather than by view type. This agrees with the view
        // type because onCreateViewHolder builds an IOSRefundViewHolder only for IOS_REFUND_CARD.
        // The iOS card ignores refundDetails and shows a fixed string.
        if (holder instanceof IOSRefundViewHolder) {
            renderIOSRefundRemindCard((IOSRefundViewHolder) holder);
        } else {//安卓订单
            renderAndroidRefundCard((RefundViewHolder) holder, refundDetails);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        if (viewType == IOS_REFUND_CARD) {
            holder = new IOSRefundViewHolder(LayoutInflater.from(parent.getContext()).inflate(PaymentResources.layout.xdg_pay_itemview_ios_refund_remind, parent, false));
        } else {
            holder = new RefundViewHolder(LayoutInflater.from(parent.getContext()).inflate(PaymentResources.layout.xdg_pay_itemview_refund_product, parent, false));
        }

        return holder;
    }

    //从列表中移除对应订单
    public void removeItem(XDGOrderInfo orderInfo) {
        RefundDetails removeOrder = null;

        // Finds the first order whose tradeNo equals orderInfo.orderId. Objects.equals is used, so
        // a null on either side matches only null. For example, with trade numbers A, B, B and
        // orderId B, only the first B is removed.
        Iterator<RefundDetails> iterator = data.iterator();
        while (iterator.hasNext()) {
            RefundDetails orderDetails = iterator.next();
            if (Objects.equals(orderDetails.tradeNo, orderInfo.orderId)) {
                removeOrder = orderDetails;
                break;
            }
        }

        // Removal happens after the loop has ended. If nothing matched, the list is unchanged but
        // the view is still refreshed.
        if (removeOrder != null) {
            data.remove(removeOrder);
        }
        notifyDataSetChanged();

    }

    public void updateRefundDetailsList(List<RefundDetails> refundDetails) {
        // Replaces the list reference outright, so a null argument would make the next
        // getItemCount fail.
        data = refundDetails;
        notifyDataSetChanged();
    }

    private static class RefundViewHolder extends RecyclerView.ViewHolder {
        TextView orderIdTextView;
        TextView priceTextView;
        TextView repayTextView;

        public RefundViewHolder(View itemView) {
            super(itemView);

            orderIdTextView = itemView.findViewById(PaymentResources.id.orderIdTextView);
            priceTextView = itemView.findViewById(PaymentResources.id.priceTextView);
            repayTextView = itemView.findViewById(PaymentResources.id.repayTextView);
        }
    }


    private static class IOSRefundViewHolder extends RecyclerView.ViewHolder {

        TextView iosRemindTextView;

        public IOSRefundViewHolder(View itemView) {
            super(itemView);

            iosRemindTextView = itemView.findViewById(PaymentResources.id.iv_ios_refund_warning_tips);
        }
    }
}
