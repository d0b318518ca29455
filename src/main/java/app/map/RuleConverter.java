package app.map;

public interface RuleConverter {
    Rule convert(Object input);
}
