/*
 * Lets the user pick one of several card types from a grid and then pay with the card number and
 * password they entered. onCreate builds the card list and makes the first card the default
 * channel, then creates the channel and presenter for it. onCreateView inflates the multi-card
 * page and sets up the parent's views before the grid. Tapping a grid cell updates channelId,
 * tells the navigator and re-runs the parent's argument loading. Confirming shows a warning dialog
 * whose confirm button fills the order from the input fields and hands it to the presenter, whose
 * page changes go to the navigator.
 */
package cn.m4399.recharge.ui.fragment.concrete;

import pay.sdk.core.RechargeSettings;
import pay.sdk.core.service.presenter.factory.PresenterFactory;
import pay.sdk.core.support.CardTypes;
import pay.sdk.core.support.ChannelStore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.ui.widget.DialogCommon;
import cn.m4399.recharge.model.CardItem;
import cn.m4399.recharge.model.PayFlow;
import cn.m4399.recharge.model.CouponModel;
import cn.m4399.recharge.model.PayChannel;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.utils.common.ResourceUtils;

import java.util.ArrayList;

public class MultiCardMissFragment extends SingleCardMissFragment {
    /**
     * Cards offered in the grid, in CardTypes.ids order; rebuilt by each loadCards call and read
     * by CardAdapter by position.
     */
    private ArrayList<CardItem> cardList;
    private GridView cardGrid;

    /**
     * Keeps one card for each id in CardTypes.ids whose channel exists in ChannelStore. With the
     * common card type setting on, the channel must be activated for the coupon's supported cards;
     * otherwise it only has to be supported. The two conditions exclude each other, so no id is
     * added twice, and add(index++, …) just appends. At least one card must pass, or get(0) at the
     * end throws.
     */
    private void loadCards() {
        boolean isCardCommType = RechargeSettings.instance().isCardCommType();
        String cardsSupport = CouponModel.current().supportedCards();
        cardList = new ArrayList<CardItem>();
        int index = 0;
        for (int i = 0; i < CardTypes.ids.length; i++) {
            int cId = CardTypes.ids[i];
            PayChannel info = ChannelStore.get(cId);
            if (!isCardCommType && info != null && info.isSupported(cardsSupport)) {
                cardList.add(index++, new CardItem(cId, info.spec.name));
            }
            if (isCardCommType && info != null && info.isActivated(cardsSupport)) {
                cardList.add(index++, new CardItem(cId, info.spec.name));
            }
        }
        // Select a default card
        channelId = cardList.get(0).id;
    }

    @Override
    protected void initViews() {
        // The parent's views come first; initCardGrid needs rootView, which onCreateView inflates
        // before calling this.
        super.initViews();
        initCardGrid();
    }

    @Override
    protected void onConfirm() {
        final DialogCommon confirmDialog = new DialogCommon(getActivity());
        DialogCommon.DialogConfig config = new DialogCommon.DialogConfig();
        config.title = ResourceUtils.getString("m4399_ope_warnning");
        config.message = ResourceUtils.getString("m4399_rec_card_warm_tip");
        config.buttons = new String[] {
                ResourceUtils.getString("m4399_ope_cancel"), ResourceUtils.getString("m4399_ope_confirm")
        };
        // Buttons are ordered cancel then confirm. Confirm dismisses the dialog before submitting;
        // cancel only dismisses and leaves the order untouched.
        confirmDialog.configure(config, new DialogCommon.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        confirmDialog.dismiss();
                        submitRecharge();
                    }
                },
                new DialogCommon.CancelListener() {
                    @Override
                    public void onCancel() {
                        confirmDialog.dismiss();
                    }
                });
        confirmDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadCards must run first: it sets channelId, which both the channel lookup and the
        // presenter creation depend on.
        loadCards();
        channel = ChannelStore.get(channelId);
        presenter = PresenterFactory.create(getActivity(), channelId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An expired page falls back to the parent's view and skips all card setup.
        if (isExpired()) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        rootView = inflater.inflate(layoutId("m4399_rec_page_sup_multi_card"), container, false);
        initCardViews();
        initViews();
        return rootView;
    }

    protected void initCardGrid() {
        if (cardGrid != null) {
            // When initViews runs again, the old grid's child views are dropped before a fresh
            // adapter is attached, and that adapter recomputes the selected row from the current
            // channelId.
            cardGrid.removeAllViewsInLayout();
        }
        cardGrid = (GridView) findView("card_type_gridview");
        cardGrid.setAdapter(new CardAdapter());
    }

    protected void submitRecharge() {
        // The order is filled from the fields before the checks, so it holds the typed values even
        // when submission stops early.
        order.setCardNumber(cardNumberEdit.getText().toString());
        order.setCardPassword(cardPasswordEdit.getText().toString());
        order.setMoney(moneyText.getText().toString());
        order.setSubject(subjectText.getText().toString());
        if (presenter == null) {
            return;
        }
        if (!validateInput()) {
            return;
        }
        // Forward and back steps of the pay flow both go to the navigator unchanged.
        presenter.pay(order, new PayFlow.Listener() {
            @Override
            public void onNext(BaseFragment fragment, int which) {
                navigator.show(fragment, which);
            }

            @Override
            public void onReturn(BaseFragment fragment, int which) {
                navigator.show(fragment, which);
            }
        });
    }

    private class CardAdapter extends BaseAdapter {
        /**
         * Grid position of the highlighted card; updated on each click so the next click knows
         * which row to clear.
         */
        private int selectedIndex;

        public CardAdapter() {
            // Finds the row of the current channelId; when no card matches, the first row stays
            // selected because the field defaults to 0.
            for (int i = 0; i < cardList.size(); i++) {
                if (cardList.get(i).id == channelId) {
                    selectedIndex = i;
                    break;
                }
            }
        }

        @Override
        public int getCount() {
            return cardList.size();
        }

        @Override
        public Object getItem(int position) {
            return cardList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                convertView = inflater.inflate(layoutId("m4399_rec_item_card"), null);
            }
            TextView cardTv = (TextView) convertView.findViewById(viewId("card_tv"));
            ImageView cardImg = (ImageView) convertView.findViewById(viewId("card_img"));
            cardTv.setText(cardList.get(position).name);
            // A recycled row is set to its own card's selection. The click handler clears the old
            // selection by hand when that row is on screen.
            cardImg.setSelected(position == selectedIndex);
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // getChildAt counts only the children on screen, from the first visible one.
                    if (selectedIndex != position) {
                        // Example: with selectedIndex 6 and first visible position 4, the old row
                        // is child 2. An off-screen old row gives null, and getView later draws it
                        // unselected.
                        View selectedRow = parent.getChildAt(
                                selectedIndex - ((GridView) parent).getFirstVisiblePosition());
                        ImageView selectedImg = selectedRow == null ? null
                                : (ImageView) selectedRow.findViewById(viewId("card_img"));
                        if (selectedImg != null) {
                            selectedImg.setSelected(false);
                        }
                    }
                    view.findViewById(viewId("card_img")).setSelected(true);
                    // selectCard runs before selectedIndex is updated; it reads only the position
                    // passed in.
                    selectCard(position);
                    selectedIndex = position;
                }
            });

            return convertView;
        }
    }

    /**
     * Switches the payment to the tapped card. channelId changes first so the navigator and the
     * parent's loadArguments see the new id, and onCardSelected runs last.
     */
    private void selectCard(int selectedPosition) {
        channelId = cardList.get(selectedPosition).id;
        navigator.onChannelChanged(channelId);

        super.loadArguments();

        onCardSelected();
    }
}
