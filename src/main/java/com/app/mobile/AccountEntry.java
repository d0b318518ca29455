package com.app.mobile;

import java.util.Objects;

// One contacts account (name and type) as ContactManagerImpl lists them; equal entries are listed once.
final class AccountEntry {
    final String accountName;
    final String accountType;

    AccountEntry(String accountName, String accountType) {
        this.accountName = accountName;
        this.accountType = accountType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof AccountEntry))
            return false;
        AccountEntry other = (AccountEntry) o;
        return Objects.equals(accountName, other.accountName) && Objects.equals(accountType, other.accountType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(accountName, accountType);
    }
}
