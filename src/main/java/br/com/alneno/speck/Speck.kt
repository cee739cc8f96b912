package br.com.alneno.speck

/**
 * Speck128/256 (the lightweight block cipher: 128-bit blocks, 256-bit key, 34 rounds) in CBC
 * mode with PKCS#7 padding. Words are read from and written to the byte arrays little-endian.
 */
class Speck {

    /**
     * Encrypts input into output, which must hold the padded length (input.size / 16 + 1) * 16.
     * Returns the number of bytes written, or -1 when the key, IV or output does not fit.
     */
    fun speck256_encrypt_cbc_pkcs7(key: ByteArray?, iv: ByteArray?, input: ByteArray, output: ByteArray): Int {
        if (key == null || key.size != KEY_SIZE || iv == null || iv.size != BLOCK_SIZE) return -1
        val padded = BLOCK_SIZE - input.size % BLOCK_SIZE
        val length = input.size + padded
        if (output.size < length) return -1
        val plain = input.copyOf(length)
        for (i in input.size until length) plain[i] = padded.toByte()
        val roundKeys = schedule(key)
        val chain = iv.copyOf()
        var offset = 0
        while (offset < length) {
            for (i in 0 until BLOCK_SIZE) chain[i] = (chain[i].toInt() xor plain[offset + i].toInt()).toByte()
            encryptBlock(chain, roundKeys)
            System.arraycopy(chain, 0, output, offset, BLOCK_SIZE)
            offset += BLOCK_SIZE
        }
        return length
    }

    /**
     * Decrypts input into output and strips the padding. Returns the number of plain bytes, or -1
     * when the key, IV, length or padding is wrong.
     */
    fun speck256_decrypt_cbc_pkcs7(key: ByteArray?, iv: ByteArray?, input: ByteArray, output: ByteArray): Int {
        if (key == null || key.size != KEY_SIZE || iv == null || iv.size != BLOCK_SIZE) return -1
        if (input.isEmpty() || input.size % BLOCK_SIZE != 0 || output.size < input.size) return -1
        val roundKeys = schedule(key)
        var previous = iv.copyOf()
        val block = ByteArray(BLOCK_SIZE)
        var offset = 0
        while (offset < input.size) {
            System.arraycopy(input, offset, block, 0, BLOCK_SIZE)
            val cipherBlock = block.copyOf()
            decryptBlock(block, roundKeys)
            for (i in 0 until BLOCK_SIZE) output[offset + i] = (block[i].toInt() xor previous[i].toInt()).toByte()
            previous = cipherBlock
            offset += BLOCK_SIZE
        }
        val padded = output[input.size - 1].toInt() and 0xFF
        if (padded < 1 || padded > BLOCK_SIZE) return -1
        for (i in input.size - padded until input.size) {
            if ((output[i].toInt() and 0xFF) != padded) return -1
        }
        return input.size - padded
    }

    private fun schedule(key: ByteArray): LongArray {
        val roundKeys = LongArray(ROUNDS)
        var a = readWord(key, 0)
        val l = longArrayOf(readWord(key, 8), readWord(key, 16), readWord(key, 24))
        for (i in 0 until ROUNDS) {
            roundKeys[i] = a
            if (i == ROUNDS - 1) break
            var b = l[i % 3]
            b = (b ushr 8 or (b shl 56)) + a
            b = b xor i.toLong()
            a = (a shl 3 or (a ushr 61)) xor b
            l[i % 3] = b
        }
        return roundKeys
    }

    private fun encryptBlock(block: ByteArray, roundKeys: LongArray) {
        var y = readWord(block, 0)
        var x = readWord(block, 8)
        for (k in roundKeys) {
            x = (x ushr 8 or (x shl 56)) + y
            x = x xor k
            y = (y shl 3 or (y ushr 61)) xor x
        }
        writeWord(block, 0, y)
        writeWord(block, 8, x)
    }

    private fun decryptBlock(block: ByteArray, roundKeys: LongArray) {
        var y = readWord(block, 0)
        var x = readWord(block, 8)
        for (i in roundKeys.indices.reversed()) {
            y = y xor x
            y = y ushr 3 or (y shl 61)
            x = x xor roundKeys[i]
            x -= y
            x = x shl 8 or (x ushr 56)
        }
        writeWord(block, 0, y)
        writeWord(block, 8, x)
    }

    private fun readWord(bytes: ByteArray, offset: Int): Long {
        var word = 0L
        for (i in 7 downTo 0) word = (word shl 8) or (bytes[offset + i].toLong() and 0xFF)
        return word
    }

    private fun writeWord(bytes: ByteArray, offset: Int, word: Long) {
        for (i in 0 until 8) bytes[offset + i] = (word ushr (8 * i)).toByte()
    }

    private companion object {
        const val BLOCK_SIZE = 16
        const val KEY_SIZE = 32
        const val ROUNDS = 34
    }
}
