package unnamed;

/**
 * One round of a bitsliced boolean network over a CipherState.
 */
interface BitsliceRound {
    void applyRound(byte[] in, byte[] out);
}
