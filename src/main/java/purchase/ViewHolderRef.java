package purchase;

public final class ViewHolderRef {
    public final PurchaseEntryHandler holder;

    public ViewHolderRef(PurchaseEntryHandler holder) {
        this.holder = holder;
    }
}
