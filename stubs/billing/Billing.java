package billing;

/**
 * Stand-in for the phone operator's SMS billing service, which cannot be had here. It always
 * answers unpaid; only a test may set it to answer paid.
 */
public class Billing
{
    private static boolean paid;

    /** Asks for the purchase of a prompt type; true means it was paid. */
    public static boolean pay(int type)
    {
        return paid;
    }

    /** For tests only: makes every later purchase paid or unpaid. */
    public static void setPaid(boolean answer)
    {
        paid = answer;
    }
}
