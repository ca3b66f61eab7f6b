package uni.garradex.io.uniplugin_sms;

/**
 * What JS receives from the SMS module, e.g. {"type":"success"}.
 */
public class Result {
    private String type;

    public Result() {
    }

    public Result(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
