/*
 * RecyclerView adapter for the last screen. It shows an optional recommend card, then the run of
 * season cards that follows it, then a divider, then the remaining cards in a faded style. The
 * divider takes one extra slot, so the item count is the card count plus one. getItemViewType maps
 * each position to a type using seasonCount. onBindViewHolder maps the position back to a card
 * index and subtracts one past the divider.
 */
package com.dradenix.card.lastscreen;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.card.R;
import com.dradenix.http.card.NewCardRespCards;
import com.dradenix.tool.DeviceTool;

import java.util.List;

public class LastScreenAdatper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<NewCardRespCards> cards;
    /**
     * Number of consecutive season cards at the head of the list, after the recommend card if
     * there is one. It must be recomputed whenever cards changes.
     */
    private int seasonCount;
    private int topMargin;
    private int bottomMargin;

    LastScreenAdatper(List<NewCardRespCards> cardList) {
        cards = cardList;
        topMargin = DeviceTool.dpToPx(15.0F);
        bottomMargin = DeviceTool.dpToPx(40.0F);
        updateSeasonCount();

    }

    /**
     * Stops at the first card that is not a season card, so a season card placed after a normal
     * card is laid out as a normal card.
     */
    private void countSeasonItems(int startIndex) {
        for (int i = startIndex; i < cards.size(); i++) {
            NewCardRespCards card = cards.get(i);
            if (card.isSeason == 1) {
                seasonCount++;
            } else {
                break;
            }
        }
    }

    /**
     * For cards [recommend, season, season, normal] counting starts at index 1 and gives 2. A null
     * or empty list leaves the old value, which is not read because getItemViewType then returns
     * -1.
     */
    private void updateSeasonCount() {
        if (cards != null && cards.size() > 0) {
            seasonCount = 0;
            if (cards.get(0).isRecommend == 1) {
                countSeasonItems(1);
            } else {
                countSeasonItems(0);
            }
        }
    }

    @Override
    public int getItemCount() {
        return cards.size() + 1;
    }

    // 0: recommend card, 1: season card, 2: divider, 3: normal card
    @Override
    public int getItemViewType(int position) {
        // Continuing the example, positions 0..4 give types 0, 1, 1, 2, 3. With no recommend and
        // no season card, position 0 is the divider and every card is faded.
        if (cards == null || cards.size() <= 0) {
            return -1;
        }
        if (cards.get(0).isRecommend == 1) {
            if (position == 0) {
                return 0;
            } else if (position > 0 && position <= seasonCount) {
                return 1;
            } else if (position == seasonCount + 1) {
                return 2;
            }
            return 3;
        } else if (cards.get(0).isSeason == 1) {
            if (position < seasonCount) {
                return 1;
            } else if (position == seasonCount) {
                return 2;
            }
            return 3;
        } else {
            if (position == 0) {
                return 2;
            }
            return 3;
        }
    }

    public void setCards(List<NewCardRespCards> list) {
        cards = list;
        updateSeasonCount();
        notifyDataSetChanged();
    }

    public final class RecommendCardHolder extends RecyclerView.ViewHolder {
        private LastScreenCommendCard card;

        RecommendCardHolder(View itemView, LastScreenCommendCard commendCard) {
            super(itemView);
            card = commendCard;
        }
    }

    public final class CommonCardHolder extends RecyclerView.ViewHolder {
        private LastScreenNormalCard card;

        CommonCardHolder(View itemView, LastScreenNormalCard normalCard) {
            super(itemView);
            card = normalCard;
        }
    }

    public final class CardDivideHolder extends RecyclerView.ViewHolder {
        CardDivideHolder(View itemView) {
            super(itemView);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // An empty list shows only the empty holder, which has no card and no layout params yet.
        if (cards.isEmpty()) {
            return;
        }
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        int viewType = holder.getItemViewType();
        // Only the first item, when it is not a recommend card or the divider, gets the 15dp top
        // margin.
        if (position == 0) {
            if (cards.get(0).isRecommend == 0 && holder.getItemViewType() != 2) {
                lp.topMargin = topMargin;
                holder.itemView.setLayoutParams(lp);
            }
        }
        // The last slot is the divider only when no card follows it; it is then hidden rather than
        // bound. A real last card gets the 40dp bottom margin instead.
        if (position == cards.size()) {
            if (viewType == 2) {
                holder.itemView.setVisibility(View.GONE);
                return;
            } else {
                lp.bottomMargin = bottomMargin;
                holder.itemView.setLayoutParams(lp);
            }
        } else if (lp.bottomMargin > topMargin && holder.getItemViewType() != 2) {
            lp.bottomMargin = topMargin;
            holder.itemView.setLayoutParams(lp);
        }
        switch (viewType) {
            case 0:
                RecommendCardHolder recommendCardHolder = (RecommendCardHolder) holder;
                recommendCardHolder.card.bindCard(cards.get(position));
                break;
            case 1:
                CommonCardHolder commonCardHolder = (CommonCardHolder) holder;
                commonCardHolder.card.bindCard(cards.get(position));
                break;
            case 2:
                break;
            case 3:
                commonCardHolder = (CommonCardHolder) holder;
                // After the divider the position is one ahead of the card index. Position 4 in the
                // example binds cards[3].
                commonCardHolder.card.bindCard(cards.get(position - 1));
                commonCardHolder.card.applyFadedStyle();
                break;
            default:
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 0:
                // Each holder owns a card built without a presenter. Its createView caches the
                // view, so the card and the view stay paired for the holder's lifetime.
                LastScreenCommendCard commendCard = new LastScreenCommendCard(null);
                View view = commendCard.createView(inflater, parent);
                return new RecommendCardHolder(view, commendCard);
            case 1:
                LastScreenNormalCard normalCard = new LastScreenNormalCard(null);
                view = normalCard.createView(inflater, parent);
                return new CommonCardHolder(view, normalCard);
            case 2:
                view = inflater.inflate(R.layout.layout_last_divide, parent, false);
                return new CardDivideHolder(view);
            case 3:
                normalCard = new LastScreenNormalCard(null);
                view = normalCard.createView(inflater, parent);
                return new CommonCardHolder(view, normalCard);
            default:
                view = new View(parent.getContext());
                return new EmptyViewHolder(view);
        }
    }


    class EmptyViewHolder extends RecyclerView.ViewHolder {

        EmptyViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }


}
