package PriviRel;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

/**
 * The functions the engine runs on rows, registered with Functions under their SQL names. ROUND,
 * TRUNC and AVG give numbers; the other text functions give text. TRUNC, FORMAT, SYSUTCDATETIME
 * and INSTR are what TRUNCATE, UTC_DATE() and INDEXOF are rewritten to.
 */
class BuiltinFunctions
{
	static void registerAll()
	{
		Functions.register("LEFT", new LeftFunction());
		Functions.register("ROUND", numeric(new RoundFunction()));
		Functions.register("STR", new StrFunction());
		Functions.register("DATEPART", new DatePartFunction());
		Functions.register("NEGATE", new NegateFunction());
		Functions.register("AVG", numeric(new AverageFunction()));
		Functions.register("CONTAINS", new StringFlagFunction());
		Functions.register("REPLACE", new ThreeArgTextFunction());
		// TRUNC(x[, places]) cuts toward zero: the rounder with the truncating flag.
		Functions.register("TRUNC", numeric(args -> {
			if (args.length < 1 || args.length > 2)
				throw ErrorFactory.create("TRUNC", "One or two parameters are required.");
			return new DecimalRounder().round(text(args[0]), new String[] { args.length > 1 ? text(args[1]) : "0", "1", "1" });
		}));
		Functions.register("SYSUTCDATETIME", args -> Timestamp.valueOf(LocalDateTime.now(ZoneOffset.UTC)));
		Functions.register("FORMAT", args -> {
			if (args.length != 2)
				throw ErrorFactory.create("FORMAT", "Two parameters are required.");
			return args[0] == null || args[1] == null ? null : new DateTimeValue(Conversions.toTimestamp(args[0])).format(args[1].toString());
		});
		// INSTR(text, search): the place of the first match counted from 1, 0 for none.
		Functions.register("INSTR", args -> {
			if (args.length != 2)
				throw ErrorFactory.create("INSTR", "Two parameters are required.");
			return args[0] == null || args[1] == null ? null : text(args[0]).indexOf(text(args[1])) + 1;
		});
	}

	private static String text(Object value) throws Exception
	{
		return (String)Conversions.convert(value, java.sql.Types.VARCHAR);
	}

	/** The text a function gives, as a number. */
	private static Functions.Implementation numeric(Functions.Implementation f)
	{
		return args -> {
			Object result = f.call(args);
			return result == null ? null : Conversions.toDecimal(result);
		};
	}
}
