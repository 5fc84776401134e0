/*
 * Immutable value holding four network flags. Equality and hashing cover all of them, so two
 * states with the same flags compare equal and hash alike. toString lists every flag by name.
 */
package network;


public final class NetworkState
{
    public final boolean isConnected;
    public final boolean isValidated;
    public final boolean isMetered;
    public final boolean isNotRoaming;

    public NetworkState(boolean isConnected, boolean isValidated, boolean isMetered, boolean isNotRoaming)
    {
        this.isConnected = isConnected;
        this.isValidated = isValidated;
        this.isMetered = isMetered;
        this.isNotRoaming = isNotRoaming;
    }

    @Override
    public final boolean equals(Object other)
    {
        // Returns true at once for the same reference, then compares the flags in declaration
        // order and stops at the first that differs.
        if (this == other)
        {
            return true;
        } else if (!(other instanceof NetworkState))
        {
            return false;
        } else
        {
            NetworkState state = (NetworkState) other;
            if (this.isConnected != state.isConnected)
            {
                return false;
            } else if (this.isValidated != state.isValidated)
            {
                return false;
            } else if (this.isMetered != state.isMetered)
            {
                return false;
            } else
            {
                return this.isNotRoaming == state.isNotRoaming;
            }
        }
    }

    @Override
    public final int hashCode()
    {
        // Boolean.hashCode gives 1231 for true and 1237 for false. For example, isConnected true
        // starts the hash at 1231 * 31 = 38161. That value is folded with isValidated and then
        // isMetered (each added, then multiplied by 31), and isNotRoaming's hash is added at the
        // end without another multiply.
        int hash = ((Boolean.hashCode(this.isConnected) * 31 + Boolean.hashCode(this.isValidated)) * 31
                + Boolean.hashCode(this.isMetered)) * 31;
        return Boolean.hashCode(this.isNotRoaming) + hash;
    }

    @Override
    public final String toString()
    {
        return "NetworkState(isConnected=" + this.isConnected + ", isValidated=" + this.isValidated + ", isMetered=" + this.isMetered + ", isNotRoaming=" + this.isNotRoaming + ")";
    }
}
