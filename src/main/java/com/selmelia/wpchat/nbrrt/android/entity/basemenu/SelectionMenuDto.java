/*
 * Wraps one Account with a checked flag, so a selection menu entry can carry both the account and
 * whether it is currently selected.
 */
package com.selmelia.wpchat.nbrrt.android.entity.basemenu;

import com.selmelia.wpchat.nbrrt.android.entity.Account;

public class SelectionMenuDto extends BaseMenuDto {

    private Account account;
    
    /**
     * Starts false. The constructor leaves it unset, so only setChecked changes it.
     */
    private boolean isChecked = false;
    
    public SelectionMenuDto(Account account) {
        this.account = account;
    }

    public boolean isChecked()
    {
        return isChecked;
    }

    public void setChecked(boolean isChecked)
    {
        this.isChecked = isChecked;
    }

    public Account getAccount()
    {
        return account;
    }

    public void setAccount(Account account)
    {
        this.account = account;
    }
    
    
}
