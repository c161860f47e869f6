public final class ParsedMessage extends Packet{
    public String senderName;
    public String targetName;
    public byte[] extra;
    public String ip;

    public ParsedMessage(byte[] data) {
        super(data);
    }

    public final boolean validate() {
        if (data == null) return false;
        int offset = 0;
        if (data.length < 3) return false;
        type = data[offset++];
        short titleLen = Codec.readShort(data, offset); offset += 2;
        if (titleLen < 0 || titleLen > data.length - offset - 4) return false;
        text = Codec.readString(data, offset, titleLen); offset += titleLen;
        int extraLen = Codec.readInt(data, offset); offset += 4;
        if (extraLen > data.length - offset - 1) return false;
        if (extraLen > 0) { extra = new byte[extraLen]; Codec.copyBytes(data, offset, extra, extraLen); offset += extraLen; }
        byte senderNameLen = data[offset++];
        if (senderNameLen < 0 || senderNameLen > data.length - offset - 5) return false;
        senderName = Codec.readString(data, offset, senderNameLen); offset += senderNameLen;
        offset += 4;
        byte targetNameLen = data[offset++];
        if (targetNameLen < 0 || targetNameLen > data.length - offset - 4) return false;
        targetName = Codec.readString(data, offset, targetNameLen); offset += targetNameLen;
        int ipInt = Codec.readInt(data, offset); offset += 4;
        StringBuffer sb = new StringBuffer();
        sb.append((ipInt & 255) >= 0 ? (ipInt & 255) : 256 + (ipInt & 255)).append(".");
        sb.append(((ipInt >> 8) & 255) >= 0 ? ((ipInt >> 8) & 255) : 256 + ((ipInt >> 8) & 255)).append(".");
        sb.append(((ipInt >> 16) & 255) >= 0 ? ((ipInt >> 16) & 255) : 256 + ((ipInt >> 16) & 255)).append(".");
        sb.append((ipInt >>> 24) >= 0 ? (ipInt >>> 24) : 256 + (ipInt >>> 24));
        ip = sb.toString();
        return true;
    }
}
