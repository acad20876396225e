// Stand-in for the server side's common script, which this repo does not hold: it gives the pages jQuery ($),
// from the org.webjars:jquery jar in WEB-INF/lib (target/kass-lib)
document.write('<script type="text/javascript" src="/kass/webjars/jquery/3.7.1/jquery.min.js"></script>');
